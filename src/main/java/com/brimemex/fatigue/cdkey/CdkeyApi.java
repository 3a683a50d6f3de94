/*
 * Forwards dialog requests to one CdkeyImpl, built when INSTANCE is created, so every caller
 * shares that object's stored fields and dialog.
 */
package com.brimemex.fatigue.cdkey;

import android.content.Context;

import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;

public enum CdkeyApi {
    INSTANCE;

    private CdkeyImpl mCdkeyImpl;

    CdkeyApi(){
        mCdkeyImpl = new CdkeyImpl();
    }

    public void showCertifyDialog(Context context, int appId, int serverId, String sourceId, String userId, String sessionId, IOpenCdkeyCetifyCallback iOpenCdkeyCetifyCallback){
        if(null != mCdkeyImpl){
            mCdkeyImpl.showCertifyDialog(context, appId, serverId, sourceId, userId, sessionId, iOpenCdkeyCetifyCallback);
        }
    }

}
