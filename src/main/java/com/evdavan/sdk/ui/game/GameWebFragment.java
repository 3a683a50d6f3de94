/*
 * Shows one Game's web page: onInitData reads the Game from the "extraGame" argument, onInitTitle
 * shows its name, and onInitViewDataAndAction hides the control bar, installs the clients and
 * loads the game's URL. Links ending in ".apk" are handed to the system with ACTION_VIEW instead
 * of loading in the page. When no Game was passed, the title and the loaded URL are both empty
 * strings.
 */
package com.evdavan.sdk.ui.game;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * <h1>网页加载用的webFragment</h1>
 */
public class GameWebFragment extends BaseWebViewCertainFragment {

    private Game game;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            game = getArguments().getParcelable("extraGame");
        }
    }

    @Override
    protected void onInitTitle(boolean isUseNotch) {
        // Passes true to the base class whatever value the caller supplied.
        super.onInitTitle(true);
        mTitleLayout.setTitle(game != null ? game.getName() : "");
    }

    @Override
    protected void onInitViewDataAndAction() {
        mControlLayout.setVisibility(View.GONE);
        mWebView.setWebViewClient(new MyBaseWebViewClient() {
            @Override
            public boolean urlIntercept(WebView view, String url) {
                // The returned flag reports whether the URL was handled here; only APK links are
                // handled, every other URL returns false.
                boolean isIntercept = false;
                // 支持apk下载
                if (isApkUrl(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    isIntercept = true;
                }
                return isIntercept;
            }
        });
        mWebView.setWebChromeClient(new GameWebChromeClient(this));

        String baseUrl = game != null ? game.getUrl() : "";
        // 加载网页
        mWebView.loadUrl(baseUrl);
    }

    final boolean isApkUrl(final String url) {
        // Case-sensitive suffix test: "a/b.apk" matches, but "a/b.APK" and "a/b.apk?v=2" do not.
        return url.endsWith(".apk");
    }
    @Override
    public void onBackPressed() {
        // Back presses step back through the page history by way of goBack.
        goBack();
    }

}
