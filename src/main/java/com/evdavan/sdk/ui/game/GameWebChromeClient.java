package com.evdavan.sdk.ui.game;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * The game page's chrome client: the page's progress in the progress bar, and its alert and
 * confirm dialogs shown in the fragment's own dialogs.
 */
class GameWebChromeClient extends BaseWebViewCertainFragment.MyBaseWebChromeClient {

    GameWebChromeClient(GameWebFragment fragment) {
        fragment.super();
    }
}
