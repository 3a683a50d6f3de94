package com.brimemex.userterm.net.bean;

import com.brimemex.fatigue.bean.RequestCommon;

/**
 * The fields of one user-terms request, as the fatigue requests hold theirs.
 */
public class TipRequestCommon extends RequestCommon {
}
