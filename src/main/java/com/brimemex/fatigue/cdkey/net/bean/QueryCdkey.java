package com.brimemex.fatigue.cdkey.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;

/**
 * Answer of the activation-code query: openActCode 1 means the account must enter a code.
 */
public class QueryCdkey extends BaseResponseCommon {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int openActCode;

        public int getOpenActCode() {
            return openActCode;
        }
    }
}
