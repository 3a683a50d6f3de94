package com.brimemex.userterm.net;

import com.brimemex.fatigue.bean.BaseResponseCommon;

/**
 * Every user-terms answer: code and msg, as the fatigue server's.
 */
public class TipResponseCommon extends BaseResponseCommon {
}
