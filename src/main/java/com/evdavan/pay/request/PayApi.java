/*
 * Builds parameter maps for the pay backend's order, QR code and report endpoints, signs them with
 * MD5, and either sends them through a RequestSender or returns them as GET URLs for the caller to
 * open. Each public method fills a map with order data read from the PayManager singleton. One of
 * two helpers then adds the identity fields and a sign: addAllParams for the plain set,
 * addAllDeviceParams for the fuller device set. The sign covers only the entries present when
 * signParams runs, so the order of the put calls decides which values the server can check.
 * Responses are parsed by ResultParser into ApiResult objects; an empty or unparsable response
 * leaves a freshly constructed ApiResult.
 */
package com.evdavan.pay.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.UserInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.bean.LoginInfo;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.QrCodeInfo;
import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.pay.util.PluginUtil;
import com.evdavan.sdk.api.HttpRequest;
import com.evdavan.sdk.api.RequestSender;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PayApi
{
    private static final String TAG = PayApi.class.getSimpleName();
    private Context context;
    private RequestSender client;

    public PayApi(Context context) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold a caller's Activity alive.
        this.context = context.getApplicationContext();
        // All requests go through this one sender, including the byte download in createQrCode.
        this.client = new RequestSender(this.context);
    }

    /**
     * Adds the timestamp and the app, channel and device ids, then signs every entry the map holds
     * at that moment, including any order or user fields the caller already put. bid and
     * versionCode are added after signing, so they travel unsigned.
     */
    private void addCommonParams(Map<String, String> paramsMap) {
        // Seconds since the epoch, not milliseconds.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        paramsMap.put("t", timestamp);
        paramsMap.put("appId", Integer.toString(PayManager.getInstance(context).getAppId()));
        paramsMap.put("channelId", Integer.toString(PayManager.getInstance(context).getChannelId()));
        paramsMap.put("deviceId", DeviceUtil.getDeviceId(context));
        String sign = signParams(paramsMap, true);
        paramsMap.put("sign", sign);

        //添加：bid 包名
        paramsMap.put("bid", context.getPackageName());
        paramsMap.put("versionCode", DeviceUtil.getVersionCode(context) + "");
    }

    /**
     * Passes no extra entries, so the map ends up with the user fields plus the common fields, all
     * signed except bid and versionCode.
     */
    private void addUserParams(Map<String, String> paramsMap, UserInfo userInfo) {/*添加游戏用户的参数，以及，公共参数*/
        addAllParams(paramsMap, null, userInfo);
    }

    /**
     * userId and token are put before addCommonParams so they fall inside the sign. otherParams
     * are copied after signing, so they are unsigned, and on a key clash they replace a value the
     * sign was computed over, including sign itself.
     */
    private void addAllParams(Map<String, String> paramsMap, Map<String, String> otherParams, UserInfo userInfo) {/*添加自定义参数值*/
        // With a null userInfo the request carries no userId or token.
        if (userInfo != null) {
            paramsMap.put("userId", Long.toString(userInfo.getUserId()));/*用户id*/
            paramsMap.put("token", userInfo.getUserToken());/*用户的token*/
        }

        addCommonParams(paramsMap);

        //添加其他参数
        if (otherParams != null) {
            for (Map.Entry<String, String> entry : otherParams.entrySet()) {
                paramsMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Unlike addCommonParams, this signs last, so bid, versionCode, the device fields, the fixed
     * sdkVersion and anything already in the map are all covered by the sign.
     */
    private void addDeviceParams(Map<String, String> paramsMap) {/*添加设备参数*/
        paramsMap.put("t", Long.toString(System.currentTimeMillis() / 1000));
        paramsMap.put("appId", Integer.toString(PayManager.getInstance(context).getAppId()));
        paramsMap.put("channelId", Integer.toString(PayManager.getInstance(context).getChannelId()));
        paramsMap.put("deviceId", DeviceUtil.getDeviceId(context));//设备ID
        paramsMap.put("bid", context.getPackageName());
        paramsMap.put("versionCode", String.valueOf(DeviceUtil.getVersionCode(context)));

        paramsMap.put("deviceModel", android.os.Build.MODEL);//设备模式
        // Falls back to the model string when the device name is null or empty.
        paramsMap.put("deviceName",
                ValidatorUtil.isEmptyOrNull(DeviceUtil.getDeviceName()) ?
                        android.os.Build.MODEL : DeviceUtil.getDeviceName());
        paramsMap.put("deviceType", android.os.Build.MODEL);//设备的类型
        paramsMap.put("deviceSys", android.os.Build.VERSION.RELEASE);//设备的android版本号
        paramsMap.put("adm", DeviceUtil.getAndroidId(context));
        paramsMap.put("imei", DeviceUtil.getImei(context));
        paramsMap.put("idfa", DeviceUtil.getOaid(context));
        paramsMap.put("sdkVersion", "4.9.1");/*手动添加sdk version*/
        // signParams reads every entry, so a sign already present in the map would be folded into
        // this new one.
        paramsMap.put("sign", signParams(paramsMap, true));/*添加一个sign参数*/
    }

    /**
     * Same ordering rule as addAllParams: user fields are signed, while otherParams are merged
     * afterwards unsigned and win on duplicate keys.
     */
    private void addAllDeviceParams(Map<String, String> paramsMap, Map<String, String> otherParams, UserInfo userInfo) {/*除了一些设备相关的参数添加，以及，一些自定义参数*/
        if (userInfo != null) {
            paramsMap.put("userId", Long.toString(userInfo.getUserId()));/*用户ID*/
            paramsMap.put("token", userInfo.getUserToken());/*用户的Token*/
        }

        addDeviceParams(paramsMap);

        //添加其他参数
        if (otherParams != null) {
            for (Map.Entry<String, String> entry : otherParams.entrySet()) {
                paramsMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sorts the entries by key with String.compareTo, which is case-sensitive, so uppercase keys
     * sort before lowercase. It then joins only the values with no separator, appends the app key
     * when needSalt is true, and returns the MD5 of the result. Example: {t=100, appId=5} sorts to
     * appId, t and hashes "5100" followed by the app key. A null value is appended as the text
     * "null". Every caller in this class passes true.
     */
    private String signParams(Map<String, String> params, boolean needSalt) {//sign ordering
        // Sorting this list leaves the map untouched; the map's own iteration order is not
        // defined.
        List<Map.Entry<String, String>> keyValues =
                new ArrayList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(keyValues, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareEntries((Map.Entry) o1, (Map.Entry) o2);
                    }
                    public int compareEntries(Map.Entry<String, String> en1, Map.Entry<String, String> en2) {
                        return en1.getKey().toString().compareTo(en2.getKey().toString());
                    }
                }
        );
        StringBuilder buf = new StringBuilder("");
        for (Map.Entry<String, String> kv : keyValues) {
            buf.append(kv.getValue());/*只保留value进行md5*/
        }

        if (needSalt) {
            buf.append(PayManager.getInstance(context).getAppKey());
        }

        return Md5Util.md5(buf.toString());
    }

    /*发送post请求*/
    private <T> ApiResult<T> sendPostRequest(String url, UserInfo userInfo, Map<String, String> otherParams, Map<String, String> headerParams, TypeToken<ApiResult<T>> typeToken) {
        // Mutates otherParams in place, so that map becomes the full signed body. Despite its
        // name, headerParams is merged into the body after signing, not sent as HTTP headers. If
        // the response is empty or parsing throws, this ApiResult is returned unchanged.
        ApiResult<T> result =  new ApiResult<>();
        addAllDeviceParams(otherParams, headerParams, userInfo);/*添加全部的设备参数*/
        String response = doPostRequest(url, otherParams);
        if (!TextUtils.isEmpty(response)) {
            try {
                result = ResultParser.fromJson2(response, typeToken);
            } catch (Exception e) {
                LogUtil2.error(TAG, "sendStandardPostRequest " + e.getMessage());
            }
        }
        return result;
    }

    /*发送get请求*/
    private <T> ApiResult<T> sendGetRequest(String url, UserInfo userInfo, Map<String, String> otherParams, boolean needAddDeviceInfo, Map<String, String> headerParams, TypeToken<ApiResult<T>> typeToken) {
        // needAddDeviceInfo picks the scheme: true adds the full device set and signs all of it,
        // false adds only the common fields via addAllParams. In both cases headerParams entries
        // are copied into the query after signing.
        ApiResult<T> result = new ApiResult<>();
        if (needAddDeviceInfo) {
            addAllDeviceParams(otherParams, headerParams, userInfo);     /*添加全部的设备参数,带上了各种参数的*/
        } else {
            addAllParams(otherParams, headerParams, userInfo);
        }
        String response = doGetRequest(url, otherParams);/*请求接口*/
        if (!TextUtils.isEmpty(response)) {
            try {
                result = ResultParser.fromJson2(response, typeToken);/*json解析*/

            } catch (Exception e) {
                LogUtil2.error(TAG, "sendStandardGetRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Appends "?" and the encoded pairs only when the map has at least one entry; pairs follow
     * HashMap order, and encodeParams drops empty values.
     */
    private String buildGetUrl(String url, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(url);/*追加参数*/
        if (params.entrySet().iterator().hasNext()) {/*判断是否有next*/
            urlBuilder.append("?");
            try {
                urlBuilder.append(encodeParams(params, "UTF-8"));/*格式: key=value&key=value*/
            } catch (UnsupportedEncodingException e) {
                LogUtil2.error(TAG, "generateGetUrlWithParams error");//发生错误的话，就log日志

            }
        }
        return urlBuilder.toString();
    }

    /*请求支付接口*/
    public ApiResult<OrderResult> a(UserInfo userInfo, int callType) {
        // Forwards unchanged to requestPay.
        return requestPay(userInfo, callType);
    }

    public ApiResult<OrderResult> requestPay(UserInfo userInfo, int callType) {
        // Takes the path with needAddDeviceInfo false. The order fields here are signed by
        // addCommonParams together with userId and token, while the headerParams entries below end
        // up unsigned in the query string.
        Map<String, String> paramsMap = new HashMap<>(10);
        paramsMap.put("platform", String.valueOf(2));/*2: android的意思*/
        paramsMap.put("amount", PayManager.getInstance(context).getPrice() + "");
        paramsMap.put("appOrder", PayManager.getInstance(context).getOrderNo() + "");
        paramsMap.put("callType", callType + "");
        paramsMap.put("serverId", PayManager.getInstance(context).getServerId() + "");/*服务器ID*/
        paramsMap.put("roleId", PayManager.getInstance(context).getRoleId());/*角色id*/
        paramsMap.put("roleName", PayManager.getInstance(context).getServerName());/*角色名称*/
        String ext = PayManager.getInstance(context).getExt();/*扩展参数*/
        // ext and desc are sent only when non-empty, so when absent they also drop out of the
        // sign.
        if (!TextUtils.isEmpty(ext)) {
            paramsMap.put("ext", ext);
        }
        String description = PayManager.getInstance(context).getDescription();/*描述*/
        if (!TextUtils.isEmpty(description)) {
            paramsMap.put("desc", description);
        }

        // These go into the GET query string after signing, not into HTTP headers.
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("deviceType", android.os.Build.MODEL);//设备的类型
        headerParams.put("systemType", android.os.Build.VERSION.RELEASE);//设备的android系统版本
        if (PluginUtil.isPluginEnabled(context)) {/*插件是否有效*/
            headerParams.put("plugin", "1");
        } else {
            headerParams.put("plugin", "0");
        }
        headerParams.put("sdkVersion", "4.9.1");

        /*请求 创建订单*/
        return sendGetRequest(ApiUrls.ORDER_CREATE_URL, userInfo, paramsMap, false, headerParams, new TypeToken<ApiResult<OrderResult>>(){});
    }

    /**
     * Builds a GET URL instead of sending a request. addUserParams fills and signs the map. Then
     * the sign, timestamp, channelId, bid and versionCode are removed, so the new sign covers only
     * orderId, userId, token and deviceId plus appId and the app key. bid, versionCode, sdkVersion
     * and plugin are put back after signing and are unsigned; the URL carries no t or channelId.
     */
    public String getOrderUrl(UserInfo userInfo, long orderId) {/*获取订单的URL*/
        Map<String, String> paramsMap = new HashMap<>(10);
        paramsMap.put("orderId", orderId + "");

        addUserParams(paramsMap, userInfo);/*添加UserInfo参数*/
        // The old sign must go before re-signing, because signParams would otherwise fold its
        // value into the new hash.
        paramsMap.remove("sign");           /*移除sign参数*/
        paramsMap.remove("t");           /*移除时间戳*/
        paramsMap.remove("channelId");
        // bid and versionCode were not in the first sign either; removing them keeps them out of
        // the second.
        paramsMap.remove("bid");
        paramsMap.remove("versionCode");

        paramsMap.put("sign", signParams(paramsMap, true));/*添加sign参数*/
        paramsMap.put("bid", context.getPackageName());
        paramsMap.put("versionCode", DeviceUtil.getVersionCode(context) + "");

        paramsMap.put("sdkVersion", "4.9.1");

        if (PluginUtil.isPluginEnabled(context)) {/*插件是否有效呢*/
            paramsMap.put("plugin", "1");
        } else {
            paramsMap.put("plugin", "0");
        }

        return buildGetUrl(ApiUrls.ORDER_URL, paramsMap);
    }

    /**
     * The sign is computed twice here. addUserParams signs the order and user fields. Then ext,
     * desc, deviceType and systemType are added, t and the old sign are removed, and sdkVersion is
     * put. The final sign covers every entry left, including bid, versionCode and channelId.
     */
    public String getOrderForwardUrl(UserInfo userInfo) {/*获取订单跳转的URL*/
        Map<String, String> paramsMap = new HashMap<>(10);

        LogUtil2.error(TAG, "getOrderForwardUrl: deviceType == " + android.os.Build.MODEL);
        paramsMap.put("amount", PayManager.getInstance(context).getPrice() + "");/*金额*/
        paramsMap.put("appOrder", PayManager.getInstance(context).getOrderNo() + "");/*订单号*/
        paramsMap.put("serverId", PayManager.getInstance(context).getServerId() + "");/*服务器id*/
        paramsMap.put("roleId", PayManager.getInstance(context).getRoleId());/*角色ID*/
        paramsMap.put("roleName", PayManager.getInstance(context).getServerName());/*角色名字*/

        addUserParams(paramsMap, userInfo);/*用户的参数*/

        String ext = PayManager.getInstance(context).getExt();/*获取ext*/
        if (!TextUtils.isEmpty(ext)) {
            paramsMap.put("ext", ext);
        }
        String description = PayManager.getInstance(context).getDescription();/*获取订单的描述*/
        if (!TextUtils.isEmpty(description)) {
            paramsMap.put("desc", description);
        }

        paramsMap.put("deviceType", android.os.Build.MODEL);//设备的类型
        paramsMap.put("systemType", android.os.Build.VERSION.RELEASE);//设备的android版本号

        // With t gone, no time value enters the sign, so the same inputs always yield the same
        // URL.
        paramsMap.remove("t");           //移除时间戳
        paramsMap.remove("sign");       //移除sign
        paramsMap.put("sdkVersion", "4.9.1");

        paramsMap.put("sign", signParams(paramsMap, true));/*再签名一次*/

        return buildGetUrl(ApiUrls.ORDER_FORWARD_URL, paramsMap);
    }

    /**
     * Sends the full order description as a POST. addAllDeviceParams runs with no extra map, so
     * every entry here and the device fields are covered by the sign, along with userId and token
     * when userInfo is non-null.
     */
    public ApiResult<QrCodeInfo> queryOrder(UserInfo userInfo) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appOrder", PayManager.getInstance(context).getOrderNo() + "");
        paramsMap.put("verifySign", PayManager.getInstance(context).getVerifySign());
        paramsMap.put("roleId", PayManager.getInstance(context).getRoleId());/*角色id*/
        paramsMap.put("roleName", PayManager.getInstance(context).getServerName());/*角色的名称*/
        paramsMap.put("serverId", PayManager.getInstance(context).getServerId() + "");/*服务器id*/
        paramsMap.put("areaId", Integer.toString(PayManager.getInstance(context).getAreaId()));/*域id*/
        paramsMap.put("goodId", PayManager.getInstance(context).getGoodId());/*产品ID*/
        paramsMap.put("goodNum", Integer.toString(PayManager.getInstance(context).getGoodNum()));/*产品的数量*/
        paramsMap.put("goodInfo", PayManager.getInstance(context).getGoodInfo());/*产品的信息*/
        paramsMap.put("amount", PayManager.getInstance(context).getPrice() + "");/*产品的金额*/
        String description = PayManager.getInstance(context).getDescription();/*产品的描述*/
        if (!TextUtils.isEmpty(description)) {
            paramsMap.put("desc", description);
        }
        // The currency is fixed here, not read from PayManager.
        paramsMap.put("currency", "CNY");/*货币为 cn*/

        // Each lookup calls DeviceUtil.getDeviceInfo again; vendorid and idfv both carry its udid
        // entry.
        paramsMap.put("network", DeviceUtil.getDeviceInfo(context).get("net"));/*网络类型*/
        paramsMap.put("deviceType", DeviceUtil.getDeviceInfo(context).get("dtp"));
        paramsMap.put("systemType", DeviceUtil.getDeviceInfo(context).get("dss"));
        paramsMap.put("mac", DeviceUtil.getMacAddress(context));//Mac地址
        paramsMap.put("vendorid", DeviceUtil.getDeviceInfo(context).get("udid"));
        paramsMap.put("openudid", DeviceUtil.getDeviceInfo(context).get("ndid"));
        paramsMap.put("idfv", DeviceUtil.getDeviceInfo(context).get("udid"));

        String ext = PayManager.getInstance(context).getExt();
        if (!TextUtils.isEmpty(ext)) {
            paramsMap.put("ext", ext);
        }

        /*发送post请求*/
        return sendPostRequest(ApiUrls.ORDER_QUERY_URL, userInfo, paramsMap, null, new TypeToken<ApiResult<QrCodeInfo>>(){});/*返回对应的Data对象*/
    }

    /**
     * Unlike the other requests, this one is neither signed nor given the device fields: only
     * appId, the QR value, the size and a logo size are sent. The logo size comes from
     * DensityUtil.dpToPx for 30 dp.
     */
    public ApiResult<byte[]> createQrCode(String code, int height, int width) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", Integer.toString(PayManager.getInstance(context).getAppId()));
        paramsMap.put("qrValue", code);
        paramsMap.put("height", Integer.toString(height));
        paramsMap.put("width", Integer.toString(width));
        paramsMap.put("logoHeight", Integer.toString(DensityUtil.dpToPx(context, 30)));
        paramsMap.put("logoWidth", Integer.toString(DensityUtil.dpToPx(context, 30)));

        /*封装Request*/
        HttpRequest request = new HttpRequest(context, ApiUrls.QR_CODE_URL, (short) 1, paramsMap);
        // Uses method code 1, as doPostRequest does. No param encoder is set, so HttpRequest's own
        // encoding applies, and the raw bytes come back instead of a string.
        byte[] buff = client.executeBytes(request);

        return toQrResponse(buff);
    }

    /**
     * Passes no UserInfo, so the body has no userId or token; the device fields and the sign are
     * still added.
     */
    public ApiResult<LoginInfo> queryQrInfo(String q) {/*请求QRcode info*/
        Map<String, String> params = new HashMap<>();
        params.put("qrValue", q);
        params.put("mac", DeviceUtil.getMacAddress(context));

        /*发送post请求，请求二维码的info信息*/
        return sendPostRequest(ApiUrls.QR_INFO_URL, null, params, null, new TypeToken<ApiResult<LoginInfo>>(){});
    }

    /**
     * Sent as a GET with the device set, so the order id and MAC fields are signed. When
     * PayManager holds no user, the report goes out without userId and token.
     */
    public ApiResult<Void> reportOrder(long orderId) {/*上报订单*/
        Map<String, String> params = new HashMap<>();/*封装参数*/
        params.put("orderId", String.valueOf(orderId));
        params.put("mac", DeviceUtil.getMacAddress(context));
        params.put("vendorid", DeviceUtil.getDeviceInfo(context).get("udid"));
        params.put("openudid", DeviceUtil.getDeviceInfo(context).get("ndid"));
        
        UserInfo userInfo = PayManager.getInstance(context).getUserInfo();/*获取用户信息*/
        return sendGetRequest(ApiUrls.ORDER_REPORT_URL, userInfo, params, true, null, new TypeToken<ApiResult<Void>>(){});
    }

    protected String doGetRequest(String url, Map<String, String> params) {
        // Both timeouts are -1, which executeRequest treats as keeping the sender's defaults.
        return executeRequest(url, params, -1, -1, "UTF-8", (short) 0);/*获取请求*/
    }

    protected String doPostRequest(String url, Map<String, String> params) {
        // Differs from doGetRequest only in passing method code 1 instead of 0.
        return executeRequest(url, params, -1, -1, "UTF-8", (short) 1);
    }

    /**
     * Wraps the params in an HttpRequest with an empty header map and an encoder that turns them
     * into key=value pairs through encodeParams. If that encoding throws, the encoder yields an
     * empty string. Timeouts are set only when non-negative.
     */
    private String executeRequest(final String url, final Map<String, String> params, int connectTimeout, int readTimeout, final String charset, short method) {
        HttpRequest request = new HttpRequest(context, url, method, params);
        Map<String, String> headers = new HashMap<>();
        request.setHeaders(headers);/*添加请求头*/
        request.setParamEncoder(new HttpRequest.ParamEncoder() {
            @Override
            public String encode(Map<String, String> params) {
                String p = "";
                try {
                    p = encodeParams(params, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return p;
            }
        });

        if (connectTimeout > -1) request.setConnectTimeout(connectTimeout);
        if (readTimeout > -1) request.setReadTimeout(readTimeout);
        return client.execute(request);/*执行请求！！*/
    }

    /**
     * Maps the downloaded bytes onto the codes PayTaskHelper reads: code 0 with the bytes as data,
     * or code 1 with no data when nothing came back.
     */
    private ApiResult<byte[]> toQrResponse(byte[] buff) {
        ApiResult<byte[]> response = new ApiResult<>();
        if (buff == null || buff.length == 0) {
            response.setCode(1);
        } else {
            response.setCode(0);
            response.setData(buff);
        }
        return response;
    }

    /**
     * Joins entries as key=value&key=value in the map's own iteration order, URL-encoding the
     * values but not the keys. Null or empty values are skipped entirely, so they never reach the
     * server. Returns null for a null map, and a blank encoding name falls back to UTF-8.
     */
    private String encodeParams(Map<String, String> params, String paramsEncoding) throws UnsupportedEncodingException {
        if (params == null) return null;
        StringBuilder encodedParams = new StringBuilder();
        String charCode;
        if (TextUtils.isEmpty(paramsEncoding)) {
            charCode = "UTF-8";/*编码的类型为*/
        } else {
            charCode = paramsEncoding;
        }

        Iterator<String> iterator = params.keySet().iterator();/*返回的key就是URL需要的参数*/
        while (iterator.hasNext()) {
            String k = iterator.next();/*就是参数的Key*/
            String v = params.get(k);/*参数的value!!!*/
            if (!TextUtils.isEmpty(v)) {
                encodedParams.append(k).append("=")/*key=value拼接*/
                        .append(URLEncoder.encode(v, charCode)).append("&");
            }
        }
        // Strips the trailing "&". Example: {a=1, b=""} builds "a=1&" and ends as "a=1". If every
        // value was empty, the builder stays empty and nothing is removed.
        if (encodedParams.length() > 1) {
            encodedParams.deleteCharAt(encodedParams.length() - 1);/*删除最后一个&*/
        }
        return encodedParams.toString();
    }
}
