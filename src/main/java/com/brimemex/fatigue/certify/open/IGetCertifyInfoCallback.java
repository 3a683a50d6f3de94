package com.brimemex.fatigue.certify.open;

/**
 * status 1 已实名, 0 未实名, -1 渠道不支持查询
 */
public interface IGetCertifyInfoCallback {

    void getCertifyInfo(int status, String message);
}
