package com.evdavan.pay.request;

/**
 * Addresses of the pay server (orders and the pay pages) and of the user server's QR-code
 * calls. Each host is the system property sdk.host when it is set.
 */
public class ApiUrls {

    static final String PAY_HOST = System.getProperty("sdk.host", "https://pay.gamesdk.example");
    static final String USER_HOST = System.getProperty("sdk.host", "https://user.gamesdk.example");

    public static final String ORDER_CREATE_URL = PAY_HOST + "/m/newCharge/order/create";
    public static final String ORDER_URL = PAY_HOST + "/m/newCharge/dut/evdavan";
    public static final String ORDER_FORWARD_URL = PAY_HOST + "/m/charge/forward";
    public static final String ORDER_QUERY_URL = PAY_HOST + "/m/newCharge/qrPay";
    public static final String ORDER_REPORT_URL = PAY_HOST + "/m/newCharge/order/report";
    public static final String QR_CODE_URL = USER_HOST + "/qr/getUrlQrcode";
    public static final String QR_INFO_URL = USER_HOST + "/qrLogin/queryQR";
}
