package com.brimemex.userterm;

import com.brimemex.fatigue.util.JsonUtil;

/**
 * The user-terms name of JsonUtil.
 */
public class JsonHelper extends JsonUtil {
}
