/*
 * Holds one Alipay outcome. isSuccess and isCanceled test the stored status, so any other code,
 * such as 4000, counts as neither.
 */
package com.evdavan.pay.bean;

/**
 * The Alipay result: status 9000 paid, 6001 cancelled by the user; memo and result texts.
 */
public class PayResult {

    private int resultStatus;
    private String memo;
    private String result;

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    /**
     * Returns the raw resultStatus; 0 until setResultStatus is called.
     */
    public int getResultCode() {
        return resultStatus;
    }

    public boolean isSuccess() {
        return resultStatus == 9000;
    }

    public boolean isCanceled() {
        return resultStatus == 6001;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
