package com.brimemex.userterm.net.callback;

import com.brimemex.userterm.net.bean.WhetherAgreeTips;

/**
 * Answer of the check; null when the request failed.
 */
public interface TipCheckCallback {

    void getWhetherAgreeTips(WhetherAgreeTips agreeTips);
}
