/*
 * The reply nests result, then status and tipsConfig, then the two content parts. With no setters,
 * every field is filled by whatever parses the reply; a missing status reads as 0.
 */
package com.brimemex.userterm.net.bean;

import com.brimemex.userterm.net.TipResponseCommon;

/**
 * Answer of the check: status 0 means the terms must be shown, with the two pages of tipsConfig.
 */
public class WhetherAgreeTips extends TipResponseCommon {

    /**
     * Null when the reply had no result object, so check it before calling getStatus.
     */
    private WhetherAgreeTipsBean result;

    public WhetherAgreeTipsBean getResult() {
        return result;
    }

    public static class WhetherAgreeTipsBean {

        private int status;
        private TipsConfigBean tipsConfig;

        public int getStatus() {
            return status;
        }

        public TipsConfigBean getTipsConfig() {
            return tipsConfig;
        }

        public static class TipsConfigBean {

            private String contentPart1;
            private String contentPart2;

            public String getContentPart1() {
                return contentPart1;
            }

            public String getContentPart2() {
                return contentPart2;
            }
        }
    }
}
