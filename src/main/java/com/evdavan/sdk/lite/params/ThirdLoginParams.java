package com.evdavan.sdk.lite.params;

import com.evdavan.sdk.common.ThirdPlatform;

/**
 * A login through a third-party account.
 */
public class ThirdLoginParams extends LoginParams {

    public ThirdPlatform thirdPlatform;

    public ThirdLoginParams() {
        super(LiteLoginType.THIRD);
    }
}
