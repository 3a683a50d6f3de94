package com.brimemex.userterm.util;

import com.brimemex.fatigue.util.UiUtil;

/**
 * The user-terms name of UiUtil (getPixelByDIP).
 */
public class LayoutUtil extends UiUtil {
}
