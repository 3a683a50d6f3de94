/*
 * Builds, signs and sends HTTP requests for accounts, private messages, captchas, identity checks,
 * QR login, updates and a forum back end, then turns the JSON replies into ApiResult or
 * ForumResult objects through JsonHelper2. Each public method fills a fresh parameter map and
 * hands it to a private helper. The helper adds the shared app and device fields and an MD5 sign,
 * sends the request through the one RequestSender, and parses the reply. Forum calls use their own
 * field names and signature rule. Byte downloads return raw data that wrapBytesResult turns into a
 * success or failure code.
 */
package com.evdavan.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AccountList;
import com.evdavan.sdk.bean.AppUpdateInfo;
import com.evdavan.sdk.bean.BigRQueryResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.FavoriteFlow;
import com.evdavan.sdk.bean.ForumFlow;
import com.evdavan.sdk.bean.ForumLoginInfo;
import com.evdavan.sdk.bean.ForumResult;
import com.evdavan.sdk.bean.ForumUploadResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.LoginInfo;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.bean.PhoneCheck;
import com.evdavan.sdk.bean.QrInfo;
import com.evdavan.sdk.bean.SdkUpdateInfo;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.ThreadFlow;
import com.evdavan.sdk.bean.ThreadReply;
import com.evdavan.sdk.bean.ThreadTypes;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.bean.UserProfile;
import com.evdavan.sdk.floatwindow.KefuInfo;
import com.evdavan.sdk.params.LogParams;
import com.evdavan.sdk.params.DeviceInfoCollector;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.util.CryptoUtil;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.Md5Util;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.pay.bean.QrCodeInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds an application Context and a RequestSender, and every request method uses
 * both. Each call builds its own parameter map, so calls share no mutable state except that
 * sender.
 */
public class ApiClient {

    /**
     * Holds the application context rather than the one passed in, so a long-lived client does not
     * keep an Activity alive. All of the common parameter lookups (ids, package name, version
     * code, device info) read from it.
     */
    private Context context;

    /**
     * This is the single sender used for every string, byte and upload request in this class. It
     * stays null unless the constructor received a non-null context.
     */
    private RequestSender requester = null;

    /**
     * A null context leaves both fields null. Any request or parameter method called after that
     * reaches a null field, so callers must pass a real context.
     */
    public ApiClient(final Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            requester = new RequestSender(this.context);
        }
    }

    /**
     * Adds the fields every signed request carries and then signs the whole map. Because these
     * puts come after the caller's own puts, any key the caller also set (for example sdkVersion
     * in getAppUpdate) is replaced here. The sign therefore covers both the caller's fields and
     * these shared ones.
     */
    private void addCommonParams(Map<String, String> params) {
        // Unix time in whole seconds, cut off by integer division. For example, 12345678 ms
        // becomes "12345".
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        params.put("appId", Integer.toString(CorePlatform.getInstance().getPlatformId(context)));
        params.put("channelId", Integer.toString(CorePlatform.getInstance().getPlatformCode(context)));
        params.put("deviceId", DeviceUtil.getDeviceId(context));
        params.put("bid", context.getPackageName());
        params.put("versionCode", DeviceUtil.getVersionCode(context) + "");
        // When the collector has no params yet, none of the device fields below are added. Those
        // fields are then left out of both the query and the sign.
        LogParams logParams = DeviceInfoCollector.getInstance(context).getParams();
        if (logParams != null) {
            params.put("deviceType", logParams.getDeviceModel());
            params.put("deviceModel", logParams.getDeviceModel());
            // Falls back to the model when the device name is null or empty, so deviceName is
            // always sent when params exist. Both deviceType and deviceModel get the same model
            // string.
            params.put("deviceName", ValidatorUtil.isEmptyOrNull(logParams.getDeviceName()) ? logParams.getDeviceModel() : logParams.getDeviceName());
            params.put("deviceSys", logParams.getDeviceSys());
            params.put("adm", logParams.getDeviceId());
            params.put("imei", logParams.getImei());
            params.put("idfa", logParams.getMiitOAID());
        }
        // The same version literal also appears in getSdkUpdate, getAppUpdate, getMessageUpdates,
        // the two URL builders and getForumLoginConfig, so a version change must touch each one.
        params.put("sdkVersion", "4.9.1");
        // Must stay the last put. signParams hashes whatever the map holds at this moment, so a
        // field added after this line would be sent but not covered by the sign.
        params.put("sign", signParams(params, true));
    }

    /**
     * The user fields go in before addCommonParams runs, so they are part of the signed data. With
     * a null account, only the common fields are added, and any userId or token the caller already
     * put stays in place.
     */
    private void addAccountParams(Map<String, String> params, Account account) {
        if (account != null) {
            params.put("userId", Long.toString(account.getUserId()));
            params.put("token", account.getToken());
        }
        addCommonParams(params);
    }

    /**
     * Same flow as postStandard, but it can set timeouts. A value of -1 for either timeout leaves
     * that timeout at the HttpRequest default, because executeRequest only applies values above
     * -1.
     */
    private <T> ApiResult<T> postStandardPaged(String url, Map<String, String> params, int connectTimeout, int readTimeout,
                                               boolean isReturnData, TypeToken<ApiResult<T>> type) {
        ApiResult<T> result = new ApiResult<>();

        addCommonParams(params);
        String json = postStringPaged(url, params, connectTimeout, readTimeout, isReturnData);
        if (!TextUtils.isEmpty(json)) {
            try {
                // If the JSON does not match the type or is malformed, the exception is logged and
                // the method returns the empty ApiResult made above. Callers see a default result
                // instead of an exception. An empty or null reply gives the same empty result.
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "sendStandardPostRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Adds the common fields and sign, sends with method code 0 through postString, and parses the
     * reply into the given ApiResult type. It does not add account fields. Callers that need
     * userId and token, such as getRoleInfo, put them in the map first.
     */
    private <T> ApiResult<T> postStandard(String url, Map<String, String> params, boolean isReturnData, TypeToken<ApiResult<T>> type) {
        ApiResult<T> result = new ApiResult<>();

        addCommonParams(params);
        String json = postString(url, params, isReturnData);
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "sendStandardPostRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * This still signs the request. It passes a null account to postAuthenticated, which runs
     * addAccountParams and then addCommonParams. Only the account fields are skipped, so any
     * userId and token the caller put in by hand are kept and signed.
     */
    private <T> ApiResult<T> postStandardUnsigned(String url, Map<String, String> params,
                                                  boolean isReturnData, TypeToken<ApiResult<T>> type) {
        return postAuthenticated(url, null, params, isReturnData, type);
    }

    /**
     * Adds the account fields, then the common fields and sign. It sends through getString, with
     * method code 1, and parses the reply into the given type. Most account and message endpoints
     * in this class go through here, directly or through postStandardUnsigned.
     */
    private <T> ApiResult<T> postAuthenticated(String url, Account account, Map<String, String> params,
                                               boolean isReturnData, TypeToken<ApiResult<T>> type) {
        ApiResult<T> result = new ApiResult<>();

        addAccountParams(params, account);
        String json = getString(url, params, isReturnData);
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "sendStandardPostRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Same as postAuthenticated with the isReturnData flag fixed to false.
     */
    private <T> ApiResult<T> postAuthenticatedSimple(String url, Account account, Map<String, String> params,
                                                     TypeToken<ApiResult<T>> type) {
        return postAuthenticated(url, account, params, false, type);
    }

    /**
     * Unlike the other helpers, this adds no common fields and no sign. Only the caller's map is
     * sent through getString. Parse failures and empty replies give the empty ApiResult.
     */
    private <T> ApiResult<T> getBaseResult(String url, Map<String, String> params, boolean isReturnData,
                                           TypeToken<ApiResult<T>> type) {
        ApiResult<T> result = new ApiResult<>();

        String json = getString(url, params, isReturnData);
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "getStandardBaseResult " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * getBaseResult with the isReturnData flag fixed to false. getSdkUpdate is its only caller
     * here.
     */
    private <T> ApiResult<T> getBaseResultSimple(String url, Map<String, String> params,
                                                 TypeToken<ApiResult<T>> type) {
        return getBaseResult(url, params, false, type);
    }

    /**
     * Multipart upload. The account and common fields (with sign) go in first, and the file at
     * filePath is attached under the field name filePathName, for example "pic" for message media
     * and "avatar" for head images. The JSON reply is parsed like the other helpers.
     */
    private <T> ApiResult<T> uploadFile(String url, Account account, Map<String, String> params,
                                        boolean isReturnData, String filePathName, String filePath,
                                        TypeToken<ApiResult<T>> type) {
        ApiResult<T> result = new ApiResult<>();

        addAccountParams(params, account);
        String json = requester.uploadFile(url, params, isReturnData, filePathName, filePath);
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "getUploadFileResult " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Fetches url with no parameters through fetchRawBytes and wraps the bytes. A null or empty
     * body gives code 1.
     */
    public ApiResult<byte[]> downloadBytesResult(String url) {
        return wrapBytesResult(fetchRawBytes(url));
    }

    /**
     * Turns raw bytes into an ApiResult. Non-empty data gives code 0 with the bytes as data. Null
     * or zero-length data gives code 1 with no data set. For example, a 512-byte body gives code
     * 0, and a 0-byte body gives code 1.
     */
    private ApiResult<byte[]> wrapBytesResult(byte[] data) {
        ApiResult<byte[]> result = new ApiResult<>();
        if (data != null && data.length != 0) {
            result.setCode(0);
            result.setData(data);
        } else {
            result.setCode(1);
        }
        return result;
    }

    /**
     * Sends a signed request with a caller-chosen method code to any URL. The user comes from the
     * platform's current account, not from a parameter, and serverId and roleId come from the
     * KefuInfo singleton. A null params map is replaced with a new one, and the caller's map is
     * otherwise filled in place.
     */
    public String postGameRequest(String url, short method, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            params.put("userId", Long.toString(account.getUserId()));
            params.put("token", account.getToken());
        }
        KefuInfo kefu = KefuInfo.getInstance();
        params.put("serverId", String.valueOf(kefu.getServerId()));
        // All of these are put before addCommonParams, so they are covered by the sign. A null or
        // empty roleId is left out of both the query and the sign, because both the encoder and
        // signParams skip it.
        params.put("roleId", kefu.getRoleId());

        addCommonParams(params);
        String json = requestStringWithType(url, method, params);
        // An empty reply comes back as null, not as an empty string, so callers only need one null
        // check.
        return TextUtils.isEmpty(json) ? null : json;
    }

    /**
     * Lists the user's private-message sessions. The fixed supportType value is the same one sent
     * by getSessionByUids and getMessageList.
     */
    public ApiResult<List<Session>> getSessionList(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supportType", "5");
        return postAuthenticated(ApiUrls.getPmListsUrl, account, params, true,
                new TypeToken<ApiResult<List<Session>>>() {
                });
    }

    /**
     * Sends only the account and common fields, and parses the reply as a Boolean flag.
     */
    public ApiResult<Boolean> getSessionFlag(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        return postAuthenticated(ApiUrls.hasNewPmUrl, account, params, true,
                new TypeToken<ApiResult<Boolean>>() {
                });
    }

    /**
     * Looks up one session by the uids string, which is passed through as given without any
     * parsing here.
     */
    public ApiResult<Session> getSessionByUids(Account account, String uids) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supportType", "5");
        params.put("uids", uids);
        return postAuthenticated(ApiUrls.getPmUrl, account, params, true,
                new TypeToken<ApiResult<Session>>() {
                });
    }

    /**
     * Pages through messages of one session. pMid, pLid and pageSize are sent as decimal strings,
     * for example pageSize 20 becomes "20".
     */
    public ApiResult<List<Message>> getMessageList(Account account, long pMid, long pLid, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supportType", "5");
        params.put("pMid", Long.toString(pMid));
        params.put("pLid", Long.toString(pLid));
        params.put("pageSize", pageSize + "");
        return postAuthenticated(ApiUrls.getListMessagesUrl, account, params, true,
                new TypeToken<ApiResult<List<Message>>>() {
                });
    }

    /**
     * Opens a session with the given uids, and its first message text is sent as "message". The
     * parsed Session is returned.
     */
    public ApiResult<Session> createSession(Account account, String uids, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uids", uids);
        params.put("message", content);
        return postAuthenticated(ApiUrls.startPmUrl, account, params, true,
                new TypeToken<ApiResult<Session>>() {
                });
    }

    /**
     * Posts a text message into an existing session, identified by pLid, and returns the parsed
     * Message.
     */
    public ApiResult<Message> sendMessage(Account account, long pLid, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pLid", Long.toString(pLid));
        params.put("message", content);
        return postAuthenticated(ApiUrls.sendPmUrl, account, params, true,
                new TypeToken<ApiResult<Message>>() {
                });
    }

    /**
     * The Message argument only supplies type and voiceSec. The media itself is read from filePath
     * and uploaded under the "pic" field, whatever its type.
     */
    public ApiResult<Session> sendMediaMessage(Account account, String uids, String filePath, Message message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uids", uids);
        params.put("type", message.getType() + "");
        params.put("voiceSec", String.valueOf(message.getVoiceSec()));
        return uploadFile(ApiUrls.startMediaPmUrl, account, params, true, "pic", filePath,
                new TypeToken<ApiResult<Session>>() {
                });
    }

    /**
     * Same upload as sendMediaMessage, but it targets an existing session by pLid, and type and
     * voiceSec come in as plain ints.
     */
    public ApiResult<Message> sendMediaMessageById(Account account, long pLid, String filePath, int voiceSec, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pLid", Long.toString(pLid));
        params.put("type", type + "");
        params.put("voiceSec", String.valueOf(voiceSec));
        return uploadFile(ApiUrls.sendMediaPmUrl, account, params, true, "pic", filePath,
                new TypeToken<ApiResult<Message>>() {
                });
    }

    /**
     * Builds a signed map with message ids and needSmall, then sends it as a raw HttpRequest with
     * method code 1. This skips executeRequest, so no custom encoder or timeouts are set. The body
     * comes back as bytes and is wrapped, with code 1 for empty or null.
     */
    public ApiResult<byte[]> downloadMessageMedia(Account account, Message message, boolean isReturnData) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pLid", Long.toString(message.getPLid()));
        params.put("pMid", Long.toString(message.getPMid()));
        // needSmall is the text form of the flag, "true" or "false".
        params.put("needSmall", Boolean.toString(isReturnData));
        addAccountParams(params, account);

        HttpRequest request = new HttpRequest(
                context, ApiUrls.getPmMultiBytesUrl,
                (short) 1, params);
        byte[] data = requester.executeBytes(request);

        return wrapBytesResult(data);
    }

    /**
     * Fetches another user's profile. The target id is sent as dispUserId, next to the caller's
     * own account fields.
     */
    public ApiResult<Friend> getFriendInfo(Account account, long dispUserId) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("dispUserId", dispUserId + "");
        return postAuthenticated(ApiUrls.showUserInfoUrl, account, params, true,
                new TypeToken<ApiResult<Friend>>() {
                });
    }

    /**
     * Sends only sdkVersion, with no common fields or sign, because getBaseResultSimple adds
     * nothing to the map.
     */
    public ApiResult<SdkUpdateInfo> getSdkUpdate() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sdkVersion", "4.9.1");
        return getBaseResultSimple(ApiUrls.webViewUrl, params,
                new TypeToken<ApiResult<SdkUpdateInfo>>() {
                });
    }

    public ApiResult<List<SystemMessage>> getSystemMessages(Account account, int pageNo, int pageSize, int type) {
        HashMap<String, String> params = new HashMap<String, String>(20);
        params.put("type", type + "");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        return postAuthenticated(ApiUrls.getAllMsgUrl, account, params, true,
                new TypeToken<ApiResult<List<SystemMessage>>>() {
                });
    }

    public ApiResult<List<SystemSession>> getSystemSessions(Account account, long appMsgId, long sysMsgId, long userMsgId) {
        HashMap<String, String> params = new HashMap<String, String>(20);
        params.put("appMsgId", appMsgId + "");
        params.put("sysMsgId", sysMsgId + "");
        params.put("userMsgId", userMsgId + "");
        return postAuthenticated(ApiUrls.getLatestMsgUrl, account, params, true,
                new TypeToken<ApiResult<List<SystemSession>>>() {
                });
    }

    /**
     * The app version is sent only when device info is available. sdkVersion is put here and then
     * put again with the same value by addCommonParams. Passing -1 for both timeouts keeps the
     * default timeouts.
     */
    public ApiResult<AppUpdateInfo> getAppUpdate() {
        Map<String, String> params = new HashMap<String, String>();
        LogParams logParams = DeviceInfoCollector.getInstance(context).getParams();
        if (logParams != null) {
            params.put("version", logParams.getAppVersion());
        }
        params.put("sdkVersion", "4.9.1");

        return postStandardPaged(ApiUrls.initConfigUrl, params, -1, -1, true,
                new TypeToken<ApiResult<AppUpdateInfo>>() {
                });
    }

    /**
     * An osType of 0 from ConfigManager means the field is not sent at all. Any other value goes
     * as its decimal string.
     */
    public ApiResult<LoginInfo> getLoginInfo(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        int osType = ConfigManager.getInstance().getOsType(context);
        if (osType != 0) {
            params.put("osType", Integer.toString(osType));
        }
        return postAuthenticated(ApiUrls.sdkValidateUrl, account, params, true,
                new TypeToken<ApiResult<LoginInfo>>() {
                });
    }

    /**
     * An empty or null number is not put in the map, so the request then carries only the common
     * fields.
     */
    public ApiResult<PhoneCheck> checkCellphone(String cellphone) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(cellphone)) {
            params.put("cellphone", cellphone);
        }
        return postStandard(ApiUrls.whetherSetPasswordUrl, params, true,
                new TypeToken<ApiResult<PhoneCheck>>() {
                });
    }

    /**
     * Same endpoint and osType rule as getLoginInfo. The user comes from raw id and token strings
     * instead of an Account. postStandardUnsigned keeps these fields and still signs them.
     */
    public ApiResult<LoginInfo> loginWithSession(String userId, String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("token", token);

        int osType = ConfigManager.getInstance().getOsType(context);
        if (osType != 0) {
            params.put("osType", Integer.toString(osType));
        }
        return postStandardUnsigned(ApiUrls.sdkValidateUrl, params, true,
                new TypeToken<ApiResult<LoginInfo>>() {
                });
    }

    /**
     * Reloads the account's data from the user info endpoint and parses it as a fresh Account.
     */
    public ApiResult<Account> refreshAccount(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        return postAuthenticatedSimple(ApiUrls.userInfoUrl, account, params,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Hits the same endpoint as refreshAccount, but it takes the id and token as strings, for
     * callers without an Account object.
     */
    public ApiResult<Account> loginWithToken(String userId, String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("token", token);
        return postStandardUnsigned(ApiUrls.userInfoUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Both credentials are AES-encrypted with a key taken from the platform name and then
     * Base64-encoded before sending. A name that is null, empty or shorter than 16 characters
     * throws IllegalArgumentException before any request is made.
     */
    public ApiResult<Account> loginByPassword(String username, String password) {
        String appKey = CorePlatform.getInstance().getPlatformName(context);
        if (TextUtils.isEmpty(appKey) || appKey.length() < 16) {
            throw new IllegalArgumentException("appKey is null or length < 16");
        }

        // Keeps the last 16 characters as the key. For example, a 20-character name gives
        // characters 4 through 19.
        appKey = appKey.substring(appKey.length() - 16, appKey.length());
        username = CryptoUtil.encodeBase64(CryptoUtil.encryptAes(username, appKey));
        password = CryptoUtil.encodeBase64(CryptoUtil.encryptAes(password, appKey));

        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("username", username);
        params.put("password", password);

        return postStandardUnsigned(ApiUrls.secureLoginUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Returns a raw ApiResult. Only the code and message matter to callers, because the data is
     * parsed as a plain Object.
     */
    public ApiResult checkUsernameAvailable(String username) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("username", username);
        return postStandardUnsigned(ApiUrls.checkRegisterUsernameUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    public ApiResult<ArrayList<CountryCode>> getCountryCodes() {
        HashMap<String, String> params = new HashMap<String, String>(10);
        return postStandard(ApiUrls.areaCodeListUrl, params, true,
                new TypeToken<ApiResult<ArrayList<CountryCode>>>() {
                });
    }

    /**
     * The area code is optional and is sent only when it is non-empty. The phone number and type
     * are always put.
     */
    public ApiResult sendPhoneCaptcha(String areaCodeId, String cellphone, int type) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("type", String.valueOf(type));
        if (!ValidatorUtil.isEmptyOrNull(areaCodeId)) {
            params.put("areaCodeId", areaCodeId);
        }
        params.put("cellphone", cellphone);
        return postStandardUnsigned(ApiUrls.sendPhoneCaptchaWithOutLoginUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * The same endpoint as sendPhoneCaptcha, without an area code.
     */
    public ApiResult sendPhoneCaptchaSimple(String cellphone, int type) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("type", String.valueOf(type));
        params.put("cellphone", cellphone);
        return postStandardUnsigned(ApiUrls.sendPhoneCaptchaWithOutLoginUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * The logged-in variant. The account fields come from addAccountParams, and the endpoint
     * differs from the logged-out one.
     */
    public ApiResult sendBindPhoneCaptcha(Account account, String areaCodeId, String cellphone, int type) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("type", String.valueOf(type));
        if (!ValidatorUtil.isEmptyOrNull(areaCodeId)) {
            params.put("areaCodeId", areaCodeId);
        }
        params.put("cellphone", cellphone);
        return postAuthenticated(ApiUrls.sendPhoneCaptchaUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    public ApiResult sendAuthPhoneCaptcha(Account account, String cellphone, int type) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("type", String.valueOf(type));
        params.put("cellphone", cellphone);
        return postAuthenticated(ApiUrls.sendPhoneCaptchaUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Uses the same endpoint as sendBindPhoneCaptcha. The user fields are put by hand because
     * there is no Account, and the null-account path keeps them.
     */
    public ApiResult sendPhoneCaptchaWithUser(String userId, String token, String areaCodeId, String cellphone, int type) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("type", String.valueOf(type));
        if (!ValidatorUtil.isEmptyOrNull(areaCodeId)) {
            params.put("areaCodeId", areaCodeId);
        }
        params.put("cellphone", cellphone);
        params.put("userId", userId);
        params.put("token", token);
        return postStandardUnsigned(ApiUrls.sendPhoneCaptchaUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Uses a separate captcha endpoint from the other phone methods. The area code stays optional.
     */
    public ApiResult sendVerifyPhoneCaptcha(Account account, String areaCodeId, String cellphone) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        if (!ValidatorUtil.isEmptyOrNull(areaCodeId)) {
            params.put("areaCodeId", areaCodeId);
        }
        params.put("cellphone", cellphone);
        return postAuthenticated(ApiUrls.sendPhoneCaptchaForGameUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    public ApiResult sendVerifyCaptcha(Account account, String cellphone) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("cellphone", cellphone);
        return postAuthenticated(ApiUrls.sendPhoneCaptchaForGameUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Logged-out email captcha. Only the email and the common fields are sent.
     */
    public ApiResult sendEmailCaptcha(String email) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("email", email);
        return postStandardUnsigned(ApiUrls.sendEmailCaptchaWithOutLoginUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    public ApiResult sendAccountEmailCaptcha(Account account, String email) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("email", email);
        return postAuthenticated(ApiUrls.sendEmailCaptchaUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * All fields are put even when null or empty. Such values are left out of both the query and
     * the sign, because the encoder and signParams both skip them.
     */
    public ApiResult<UserIdentification> submitIdentification(Account account, String areaCodeId,
                                                              String idNumber, String realName,
                                                              String contactInfo, boolean needCheck) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("idNumber", idNumber);
        params.put("areaCodeId", areaCodeId);
        params.put("realName", realName);
        params.put("needCheck", String.valueOf(needCheck));
        params.put("contactInfo", contactInfo);
        return postAuthenticated(ApiUrls.checkUserIdentificationUrl, account, params, true,
                new TypeToken<ApiResult<UserIdentification>>() {
                });
    }

    /**
     * userId and token are put here and then put again from the same account by addAccountParams,
     * so the values sent are the same. A null account fails at the first getter call, before any
     * request is made.
     */
    public ApiResult<UserIdentification> getIdentification(Account account) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("userId", String.valueOf(account.getUserId()));
        params.put("token", account.getToken());
        return postAuthenticated(ApiUrls.getUserIdentificationUrl, account, params, true,
                new TypeToken<ApiResult<UserIdentification>>() {
                });
    }

    /**
     * The string-id variant of submitIdentification, for callers that only have a raw userId and
     * token.
     */
    public ApiResult<UserIdentification> submitIdentificationWithUser(String userId, String token,
                                                                      String areaCodeId,
                                                                      String idNumber, String realName,
                                                                      String contactInfo, boolean needCheck) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("userId", userId);
        params.put("token", token);
        params.put("areaCodeId", areaCodeId);
        params.put("idNumber", idNumber);
        params.put("realName", realName);
        params.put("needCheck", String.valueOf(needCheck));
        params.put("contactInfo", contactInfo);
        return postStandardUnsigned(ApiUrls.checkUserIdentificationUrl, params, true,
                new TypeToken<ApiResult<UserIdentification>>() {
                });
    }

    /**
     * Besides the usual token, this sends a separate access_token given by the caller.
     */
    public ApiResult<Object> updateNickname(Account account, String nickname, String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("nickname", nickname);
        params.put("access_token", accessToken);
        return postAuthenticatedSimple(ApiUrls.changeNickNameUrl, account, params,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * The map starts empty. Only the account and common fields travel with the image, which is
     * uploaded under "avatar".
     */
    public ApiResult<String> uploadAvatar(Account account, String filePath) {
        HashMap<String, String> params = new HashMap<String, String>();
        return uploadFile(ApiUrls.uploadHeadImgUrl, account, params, true, "avatar", filePath,
                new TypeToken<ApiResult<String>>() {
                });
    }

    /**
     * Lists devices logged in to the account and parses them as a list.
     */
    public ApiResult<List<OnLineDevices>> getOnlineDevices(Account account) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        return postAuthenticated(ApiUrls.onlineDevicesUrl, account, params, true,
                new TypeToken<ApiResult<List<OnLineDevices>>>() {
                });
    }

    /**
     * Asks the server to log out the device with the given id.
     */
    public ApiResult removeOnlineDevice(Account account, String offLineDeviceId) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("offLineDeviceId", offLineDeviceId);
        return postAuthenticated(ApiUrls.offlineDeviceUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Checks a phone captcha without a login, sending only the number, the code and the common
     * fields.
     */
    public ApiResult verifyPhoneCaptcha(String cellphone, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("cellphone", cellphone);
        params.put("captcha", captcha);
        return postStandardUnsigned(ApiUrls.checkPhoneCaptchaWithOutLoginUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Sends the email and captcha with the account fields to the email-captcha check endpoint, and
     * returns the raw result.
     */
    public ApiResult bindEmail(Account account, String email, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("email", email);
        params.put("captcha", captcha);
        return postAuthenticated(ApiUrls.checkEmailCaptchaUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * The logged-out email captcha check, with no account fields.
     */
    public ApiResult verifyEmailCaptcha(String email, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("email", email);
        params.put("captcha", captcha);
        return postStandardUnsigned(ApiUrls.checkEmailCaptchaWithOutLoginUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Sends the phone number and captcha with the account fields to the phone-captcha check
     * endpoint.
     */
    public ApiResult bindPhone(Account account, String cellphone, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("cellphone", cellphone);
        params.put("captcha", captcha);
        return postAuthenticated(ApiUrls.checkPhoneCaptchaUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * The current email from the account is added as oldEmail only when it is non-empty, so
     * accounts with no email send just the new one.
     */
    public ApiResult changeEmail(Account account, String newEmail, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("newEmail", newEmail);
        params.put("captcha", captcha);
        if (!TextUtils.isEmpty(account.getEmail())) {
            params.put("oldEmail", account.getEmail());
        }
        return postAuthenticated(ApiUrls.checkEmailCaptchaAndBindUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * oldCellphone comes from the account and is skipped when empty. areaCodeId is always put, but
     * a null value is still dropped by the encoder and by the sign.
     */
    public ApiResult changePhone(Account account, String areaCodeId, String newCellphone, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("areaCodeId",areaCodeId);
        params.put("newCellphone", newCellphone);
        params.put("captcha", captcha);
        if (!TextUtils.isEmpty(account.getPhone())) {
            params.put("oldCellphone", account.getPhone());
        }
        return postAuthenticated(ApiUrls.checkPhoneCaptchaAndBindUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Posts to the same endpoint as changePhone, but with raw user fields and no oldCellphone.
     */
    public ApiResult changePhoneWithUser(String userId, String token, String areaCodeId, String newCellphone, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("areaCodeId", areaCodeId);
        params.put("newCellphone", newCellphone);
        params.put("captcha", captcha);
        params.put("userId", userId);
        params.put("token", token);
        return postStandardUnsigned(ApiUrls.checkPhoneCaptchaAndBindUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Sends a single code with the account fields to the game activation endpoint.
     */
    public ApiResult verifyCode(Account account, String code) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("code", code);
        return postAuthenticated(ApiUrls.activeGameUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Sends an external access token and its expiry as given, and parses the reply as an Account.
     */
    public ApiResult<Account> loginByAccessToken(String accessToken, String expireTime) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("expireTime", expireTime);
        params.put("accessToken", accessToken);
        return postStandardUnsigned(ApiUrls.qqNativeLoginUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Exchanges the code as weixinCode for an Account.
     */
    public ApiResult<Account> loginWithWeixin(String weixinCode) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("weixinCode", weixinCode);
        return postStandardUnsigned(ApiUrls.weixinNativeLoginUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Same parameter shape as loginByAccessToken, but sent to a different login endpoint.
     */
    public ApiResult<Account> loginByThirdPartyToken(String accessToken, String expireTime) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("expireTime", expireTime);
        params.put("accessToken", accessToken);
        return postStandardUnsigned(ApiUrls.weiboNativeLoginUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * The area code is optional. Only the phone number and the common fields are sent, with no
     * captcha in this call.
     */
    public ApiResult<Account> loginByPhone(String areaCodeId, String cellphone) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        if (!ValidatorUtil.isEmptyOrNull(areaCodeId)) {
            params.put("areaCodeId", areaCodeId);
        }
        params.put("cellphone", cellphone);
        return postStandardUnsigned(ApiUrls.smsLoginUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Logged-out password reset, keyed only by phone number and sending the new password as given.
     */
    public ApiResult<Account> resetPasswordByPhone(String cellphone, String newPwd) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("cellphone", cellphone);
        params.put("newPwd", newPwd);
        return postStandardUnsigned(ApiUrls.updatePwdByPhoneUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * The email-keyed version of resetPasswordByPhone.
     */
    public ApiResult<Account> resetPasswordByEmail(String email, String newPwd) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("email", email);
        params.put("newPwd", newPwd);
        return postStandardUnsigned(ApiUrls.updatePwdByEmailUrl, params, true,
                new TypeToken<ApiResult<Account>>() {
                });
    }

    /**
     * Sets a new password for the logged-in account. The old password is not sent.
     */
    public ApiResult changePassword(Account account, String newPwd) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("newPwd", newPwd);
        return postAuthenticated(ApiUrls.createNewPasswordUrl, account, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * A lastTime of 0 means the field is left out. The reply is parsed as AccountList, even though
     * the return type is a raw ApiResult.
     */
    public ApiResult getMessageUpdates(Account account, long lastTime) {
        HashMap<String, String> params = new HashMap<String, String>(8);
        if (lastTime != 0) {
            params.put("lastTime", String.valueOf(lastTime));
        }
        params.put("version", "4.9.1");
        return postAuthenticated(ApiUrls.newTipMsgUrl, account, params, true,
                new TypeToken<ApiResult<AccountList>>() {
                });
    }

    /**
     * Builds a signed URL for opening in a page, not a request that is sent. Empty role and server
     * fields are left out of the map. The query is encoded with empty values skipped, so it holds
     * exactly what was signed. Only the UnsupportedEncodingException path gives "".
     */
    public String buildGameUrl(String userId, String token, String roleId,
                               String roleName, int serverId, String serverName) {
        String url = "";

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("appId", "" + CorePlatform.getInstance().getPlatformId(context));
            if (!ValidatorUtil.isEmptyOrNull(userId)) {
                params.put("userId", userId);
            }
            if (!ValidatorUtil.isEmptyOrNull(token)) {
                params.put("token", token);
            }
            params.put("deviceId", DeviceUtil.getDeviceId(context));
            if (!ValidatorUtil.isEmptyOrNull(roleId)) {
                params.put("roleId", roleId);
            }
            if (!ValidatorUtil.isEmptyOrNull(roleName)) {
                params.put("roleName", roleName);
            }
            params.put("serverId", serverId + "");
            if (!ValidatorUtil.isEmptyOrNull(serverName)) {
                params.put("serverName", serverName);
            }
            params.put("sdkVersion", "4.9.1");
            // Signed with the same sorted-values rule as requests, but with no timestamp or device
            // info beyond deviceId.
            params.put("sign", signParams(params, true));
            // For example, appId 7 and serverId 3 with nothing else optional give something like
            // ApiUrls.toKefuUrl + "?appId=7&deviceId=...&serverId=3&sdkVersion=4.9.1&sign=..." in
            // HashMap order.
            url = ApiUrls.toKefuUrl + "?" + encodeParamsDefault(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Differs from buildGameUrl in its target URL and in how empty role fields are handled. Here
     * they are put as "" and encoded with empty values kept, so the query shows "roleId=" and
     * similar. The sign is the same either way, because signParams appends nothing for "".
     */
    public String buildGameUrlRaw(String userId, String token, String roleId,
                                  String roleName, int serverId, String serverName) {
        String url = "";

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("appId", "" + CorePlatform.getInstance().getPlatformId(context));
            if (!ValidatorUtil.isEmptyOrNull(userId)) {
                params.put("userId", userId);
            }
            if (!ValidatorUtil.isEmptyOrNull(token)) {
                params.put("token", token);
            }
            params.put("deviceId", DeviceUtil.getDeviceId(context));
            // Turning null into "" matters here. The encoder below keeps empty values, so every
            // field it sees must be non-null.
            params.put("roleId", ValidatorUtil.isEmptyOrNull(roleId) ? "" : roleId);
            params.put("roleName", ValidatorUtil.isEmptyOrNull(roleName) ? "" : roleName);
            params.put("serverId", serverId + "");
            params.put("serverName", ValidatorUtil.isEmptyOrNull(serverName) ? "" : serverName);
            params.put("sdkVersion", "4.9.1");
            params.put("sign", signParams(params, true));
            // The false flag keeps empty pairs in the query string.
            url = ApiUrls.closeAccountUrl + "?" + encodeParams(params, "utf-8", false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Sends only the common fields and sign, and parses the reply as a plain Object.
     */
    public ApiResult getConfigInfo() {
        HashMap<String, String> params = new HashMap<String, String>(10);
        return postStandardUnsigned(ApiUrls.serviceTermsUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * The user fields are put by hand from the account, and the null-account path keeps them. A
     * null account throws before sending.
     */
    public ApiResult<QrInfo> scanQrCode(Account account, String qrCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + account.getUserId());
        params.put("token", account.getToken());
        params.put("qrValue", qrCode);
        return postStandardUnsigned(ApiUrls.sdkCheckQrUrl, params, true,
                new TypeToken<ApiResult<QrInfo>>() {
                });
    }

    /**
     * Same parameters as scanQrCode, sent to the endpoint that binds the scanned QR code to this
     * login.
     */
    public ApiResult<Object> confirmQrLogin(Account account, String qrCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + account.getUserId());
        params.put("token", account.getToken());
        params.put("qrValue", qrCode);
        return postStandardUnsigned(ApiUrls.sdkBindLoginQrUrl, params, true,
                new TypeToken<ApiResult<Object>>() {
                });
    }

    /**
     * Sends only the common fields, and parses the reply into QrCodeInfo.
     */
    public ApiResult<QrCodeInfo> getPayConfig() {
        Map<String, String> params = new HashMap<String, String>();
        return postStandardUnsigned(ApiUrls.generateQrUrl, params, true,
                new TypeToken<ApiResult<QrCodeInfo>>() {
                });
    }

    /**
     * Requests a QR image as raw bytes. The map has no common fields and no sign, only appId, the
     * code, the size and the logo size. The logo is 30 dp converted to pixels for this device,
     * used for both width and height. An empty body gives code 1.
     */
    public ApiResult<byte[]> getQrCodeImage(final String code, final int height, final int width) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("appId", Integer.toString(CorePlatform.getInstance().getPlatformId(context)));
        params.put("qrValue", code);
        params.put("height", Integer.toString(height));
        params.put("width", Integer.toString(width));
        params.put("logoHeight", Integer.toString(DensityUtil.dpToPx(context, 30)));
        params.put("logoWidth", Integer.toString(DensityUtil.dpToPx(context, 30)));

        HttpRequest request = new HttpRequest(context, ApiUrls.getUrlQrcodeUrl,
                (short) 1, params);
        byte[] data = requester.executeBytes(request);
        return wrapBytesResult(data);

    }

    /**
     * The current account is optional. Without it the request carries only the role fields and the
     * common fields. The sign still covers whatever was put.
     */
    public ApiResult<BigRQueryResult> getRoleInfo(int serverId, String roleId) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = CorePlatform.getInstance().getCurrentAccount(context);

        if (account != null) {
            params.put("userId", Long.toString(account.getUserId()));
            params.put("token", account.getToken());
        }
        params.put("serverId", String.valueOf(serverId));
        params.put("roleId", roleId);
        return postStandard(ApiUrls.keyAccountQueryUrl, params, false,
                new TypeToken<ApiResult<BigRQueryResult>>() {
                });
    }

    /**
     * Forum requests use snake_case user fields and their own sign, unlike addCommonParams. The
     * sign is computed from a fixed set of fields, so module-specific values such as tid or
     * message are not covered.
     */
    private void addForumCommonParams(Map<String, String> params) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            params.put("user_id", Long.toString(account.getUserId()));
            params.put("access_token", account.getToken());
        }

        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        params.put("app_id", Integer.toString(CorePlatform.getInstance().getPlatformId(context)));
        params.put("centertype", "new");
        params.put("deviceId", DeviceUtil.getDeviceId(context));
        params.put("channelId", Integer.toString(CorePlatform.getInstance().getPlatformCode(context)));
        // Like addCommonParams, this must run after every covered field is in the map.
        params.put("sign", signForumParams(params));
    }

    // MD5 over the fixed set of forum parameters followed by the app key
    private String signForumParams(Map<String, String> params) {
        // The fields are joined in a fixed order with no separators. String.format writes a
        // missing value as the text "null", so with no logged-in account the user_id and
        // access_token slots each add "null".
        return Md5Util.md5(String.format("%s%s%s%s%s%s%s", params.get("access_token"),
                params.get("app_id"), params.get("channelId"), params.get("deviceId"),
                params.get("t"), params.get("user_id"),
                CorePlatform.getInstance().getPlatformName(context)));
    }

    /**
     * Adds the forum fields and sign, sends through getString, and parses into a ForumResult. Bad
     * JSON or an empty reply leaves the default ForumResult.
     */
    private <T> ForumResult<T> getForumBaseResult(String url, Map<String, String> params,
                                                  boolean isReturnData,
                                                  TypeToken<ForumResult<T>> type) {
        ForumResult<T> result = new ForumResult<T>();

        addForumCommonParams(params);
        String json = getString(url, params, isReturnData);
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "getForumBaseResult " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Uploads the file under the "Filedata" field, using the three-argument-plus-file overload of
     * the sender with no flag. The forum fields and sign are added first.
     */
    private <T> ForumResult<T> uploadForumFile(String url, Map<String, String> params,
                                               String filePath,
                                               TypeToken<ForumResult<T>> type) {
        ForumResult<T> result = new ForumResult<T>();

        addForumCommonParams(params);
        String json = requester.uploadFile(url, params, "Filedata", filePath);
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JsonHelper2.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.debug("Downloader", "getForumUploadFileResult " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Every public forum call except uploads goes through here, always with the flag set to false.
     */
    private <T> ForumResult<T> getForumResult(String url, Map<String, String> params,
                                              TypeToken<ForumResult<T>> type) {
        return getForumBaseResult(url, params, false, type);
    }

    /**
     * Fetches the forum login settings. It sends its own snake_case sdk_version next to the forum
     * fields.
     */
    public ForumResult<ForumLoginInfo> getForumLoginConfig() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "login");
        params.put("os", "android");
        params.put("sdk_version", "4.9.1");
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<ForumLoginInfo>>() {
                });
    }

    /**
     * Fetches a forum profile for any uid, not only the current user.
     */
    public ForumResult<UserProfile> getUserProfile(long uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "profile");
        params.put("uid", Long.toString(uid));
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<UserProfile>>() {
                });
    }

    /**
     * A count of -1 leaves count unset. orderType is sent as "stick", and digestOnly adds the
     * digest filter. last_post_time is always sent, even as 0.
     */
    public ForumResult<ForumFlow> getForumFlow(int fid, int count, int orderType, boolean digestOnly, long lastPostTime) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "forumdisplayflow");
        params.put("version", "2");
        params.put("fid", Integer.toString(fid));
        if (count != -1) {
            params.put("count", Integer.toString(count));
        }
        params.put("stick", Integer.toString(orderType));
        if (digestOnly) {
            params.put("filter", "digest");
        }
        params.put("last_post_time", Long.toString(lastPostTime));
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<ForumFlow>>() {
                });
    }

    /**
     * Returns null without a request when all is false and no author id is given, so callers must
     * handle null. desc picks order_type 2 and ascending picks 1. A non-null reply continues
     * paging after that reply's pid and number.
     */
    public ForumResult<ThreadFlow> getThreadFlow(int tid, int count, boolean desc, boolean all,
                                                 String authorId, ThreadReply reply) {
        if (!all && ValidatorUtil.isEmptyOrNull(authorId)) {
            return null;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("module", "viewthreadflow");
            params.put("version", "2");
            params.put("tid", Integer.toString(tid));
            if (count != -1) {
                params.put("count", Integer.toString(count));
            }
            params.put("order_type", Integer.toString(desc ? 2 : 1));
            // When all is set this is "", and the encoder then drops it, so no authorid appears in
            // the query.
            params.put("authorid", all ? "" : authorId);
            if (reply != null) {
                params.put("last_pid", Integer.toString(reply.getPid()));
                params.put("last_number", reply.getNumber());
            }
            params.put("sys", "android");
            return getForumResult(ApiUrls.bbsApiUrl, params,
                    new TypeToken<ForumResult<ThreadFlow>>() {
                    });
        }
    }

    /**
     * Same module as removeFavoriteThread, with favorite set to "1".
     */
    public ForumResult addFavoriteThread(int tid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "favthread");
        params.put("tid", Integer.toString(tid));
        params.put("favorite", "1");
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<Object>>() {
                });
    }

    /**
     * Same module as addFavoriteThread, with favorite set to "0".
     */
    public ForumResult removeFavoriteThread(int tid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "favthread");
        params.put("tid", Integer.toString(tid));
        params.put("favorite", "0");
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<Object>>() {
                });
    }

    /**
     * Lists the thread categories defined for forum fid.
     */
    public ForumResult<ThreadTypes> getThreadTypes(int fid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "getthreadtype");
        params.put("fid", Integer.toString(fid));
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<ThreadTypes>>() {
                });
    }

    /**
     * Only the module name is added. The image at filePath goes through uploadForumFile.
     */
    public ForumResult<ForumUploadResult> uploadForumImage(String filePath) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "forumupload");
        return uploadForumFile(ApiUrls.bbsApiUrl, params, filePath,
                new TypeToken<ForumResult<ForumUploadResult>>() {
                });
    }

    /**
     * reply_pid is sent only for positive ids. Image ids go as a JSON array, for example [3, 5]
     * becomes "[3,5]". A null or empty list sends no attachment.
     */
    public ForumResult<ThreadReply> replyThread(int tid, String message, int replyPid,
                                                ArrayList<Integer> imgIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "sendreply");
        params.put("tid", Integer.toString(tid));
        params.put("message", message);
        if (replyPid > 0) {
            params.put("reply_pid", Integer.toString(replyPid));
        }
        if (imgIds != null && !imgIds.isEmpty()) {
            Gson gson = new Gson();
            // Logs the same JSON that is sent as attachment.
            LogUtil2.debug("Downloader", gson.toJson(imgIds));
            params.put("attachment", gson.toJson(imgIds));
        }
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<ThreadReply>>() {
                });
    }

    /**
     * Passes -1 as the type id, which createThreadWithType treats as no type.
     */
    public ForumResult createThread(int fid, String subject, String message,
                                    ArrayList<Integer> imgIds) {
        return createThreadWithType(fid, -1, subject, message, imgIds);
    }

    /**
     * A typeId of -1 leaves type_id out. Attachments follow the same JSON-array rule as
     * replyThread.
     */
    public ForumResult createThreadWithType(int fid, int typeId, String subject, String message,
                                            ArrayList<Integer> imgIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "newthread");
        params.put("fid", Integer.toString(fid));
        params.put("subject", subject);
        params.put("message", message);
        if (typeId != -1) {
            params.put("type_id", Integer.toString(typeId));
        }
        if (imgIds != null && !imgIds.isEmpty()) {
            Gson gson = new Gson();
            params.put("attachment", gson.toJson(imgIds));
        }
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<Object>>() {
                });
    }

    /**
     * page and count are always sent, with no -1 check, unlike getForumFlow.
     */
    public ForumResult<ForumFlow> searchForum(String key, int page, int count) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "search");
        params.put("text", key);
        params.put("page", Integer.toString(page));
        params.put("count", Integer.toString(count));
        params.put("version", "2");
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<ForumFlow>>() {
                });
    }

    /**
     * lastId and count are both always sent. The caller supplies the paging cursor.
     */
    public ForumResult<FavoriteFlow> getFavoriteFlow(int lastId, int count) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "myfavthreadflow");
        params.put("last_favid", Integer.toString(lastId));
        params.put("count", Integer.toString(count));
        params.put("version", "2");
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<FavoriteFlow>>() {
                });
    }

    /**
     * Sends no parameters, common fields or sign. The null map makes encodeParams return null
     * instead of a query string.
     */
    public String getPlainUrl(String url) {
        return postStringDefault(url, (Map<String, String>) null);
    }

    /**
     * Either cursor field can be left out by passing -1.
     */
    public ForumResult<ForumFlow> getMyThreadFlow(int tid, int count) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "mythreadflow");
        if (tid != -1) {
            params.put("last_tid", Integer.toString(tid));
        }
        if (count != -1) {
            params.put("count", Integer.toString(count));
        }
        params.put("version", "2");
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<ForumFlow>>() {
                });
    }

    /**
     * The ids come in as strings and are sent unchanged.
     */
    public ForumResult<String> praiseThread(String tid, String pid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", "praise_thread");
        params.put("tid", tid);
        params.put("pid", pid);
        params.put("version", String.valueOf(2));
        return getForumResult(ApiUrls.bbsApiUrl, params,
                new TypeToken<ForumResult<String>>() {
                });
    }

    /**
     * Uses method code 0 with no parameters, encoder or timeouts, and returns the body bytes as
     * the sender gives them, which may be null.
     */
    public byte[] fetchRawBytes(String url) {
        HttpRequest request = new HttpRequest(
                context, url,
                (short) 0, null);
        byte[] data = requester.executeBytes(request);
        return data;
    }

    /**
     * Uses method code 0 with the default timeouts and UTF-8 encoding.
     */
    protected String postString(String url, Map<String, String> params, boolean isReturnData) {
        return executeRequest(url, params, -1, -1, "UTF-8", (short) 0, isReturnData);
    }

    /**
     * Same as postString but passes its timeouts through. A value of -1 keeps the default.
     */
    protected String postStringPaged(String url, Map<String, String> params, int connectTimeout,
                                     int readTimeout, boolean isReturnData) {
        return executeRequest(url, params, connectTimeout, readTimeout, "UTF-8", (short) 0, isReturnData);
    }

    /**
     * postString with the flag fixed to false, used by getPlainUrl.
     */
    protected String postStringDefault(String url, Map<String, String> params) {
        return postString(url, params, false);
    }

    /**
     * The same as postString except for method code 1. This is the path for postAuthenticated,
     * getBaseResult and the forum calls.
     */
    protected String getString(String url, Map<String, String> params, boolean isReturnData) {
        return executeRequest(url, params, -1, -1, "UTF-8", (short) 1, isReturnData);
    }

    /**
     * Passes the caller's method code through unchanged. postGameRequest is its only caller.
     */
    private String requestStringWithType(String url, short method, Map<String, String> params) {
        return executeRequest(url, params, -1, -1, "UTF-8", method, true);
    }

    /**
     * Builds one HttpRequest with an empty header map and an encoder that URL-encodes with empty
     * values dropped. Timeouts are set only when given. The body string comes back from the shared
     * sender. Every string request in this class goes through here.
     */
    private String executeRequest(String url, Map<String, String> params, int connectTimeout,
                                  int readTimeout, final String charset, short method,
                                  boolean isReturnData) {
        HttpRequest request = new HttpRequest(
                this.context, url, method, params);
        // A new empty header map for each request, so no headers carry over between calls.
        Map<String, String> headers = new HashMap<String, String>();
        request.setHeaders(headers);
        // The encoder always skips empty values, so the query holds the same set of values that
        // signParams hashed. If encoding fails, the query becomes "".
        request.setParamEncoder(new HttpRequest.ParamEncoder() {
            @Override
            public String encode(Map<String, String> params) {
                String output;
                try {
                    output = ApiClient.this.encodeParams(params, charset, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    output = "";
                }
                return output;
            }
        });

        // Zero counts as a real value and is applied, because only -1 and below mean "not set".
        if (connectTimeout > -1) {
            request.setConnectTimeout(connectTimeout);
        }

        if (readTimeout > -1) {
            request.setReadTimeout(readTimeout);
        }

        return requester.execute(request);
    }

    // Builds a URL-encoded query string; when isReturnData is set, empty values are skipped
    private String encodeParams(Map<String, String> params, String charset,
                                boolean isReturnData)
            throws UnsupportedEncodingException {
        // A null map gives null, not "", so callers can tell no parameters apart from parameters
        // that all encoded to nothing.
        if (params == null) {
            return null;
        }
        StringBuilder data = new StringBuilder();
        if (ValidatorUtil.isEmptyOrNull(charset)) {
            charset = "UTF-8";
        }
        // Pairs come out in the HashMap's iteration order, which is unspecified. Only signParams
        // sorts by key.
        for (String name : params.keySet()) {
            String param = params.get(name);
            if (isReturnData) {
                if (!ValidatorUtil.isEmptyOrNull(param)) {
                    data.append(name).append("=").append(URLEncoder.encode(param, charset)).append("&");
                }
            } else {
                data.append(name).append("=").append(URLEncoder.encode(param, charset)).append("&");
            }
        }
        // Removes the trailing "&". An empty map, or one with every value skipped, gives "".
        if (data.length() > 1) {
            data.deleteCharAt(data.length() - 1);
        }
        return data.toString();

    }

    /**
     * encodeParams with empty values skipped. buildGameUrl uses it for its query.
     */
    private String encodeParamsDefault(Map<String, String> params, String charset)
            throws UnsupportedEncodingException {
        return encodeParams(params, charset, true);
    }

    // MD5 over the values sorted by key, optionally followed by the app key
    private String signParams(Map<String, String> params, boolean isReturnData) {
        // Keys are compared with String.compareTo, which is case-sensitive: uppercase sorts before
        // lowercase, and "adm" < "appId" < "bid". Only the values are joined, with no keys or
        // separators. For example, {t="100", appId="7"} gives "7100" followed by the platform
        // name. A null or empty value adds nothing, which matches encodeParams dropping it from
        // the query.
        List<Map.Entry<String, String>> entryList =
                new ArrayList<Map.Entry<String, String>>(params.entrySet());
        // A null key would throw here. The maps built in this class only use literal keys.
        Comparator<Map.Entry<String, String>> c =
                new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
                        return e1.getKey().toString().compareTo(e2.getKey().toString());
                    }
                };
        Collections.sort(entryList, c);

        StringBuilder data = new StringBuilder("");
        for (Map.Entry<String, String> entry : entryList) {
            String param = entry.getValue();
            if (param != null) {
                data.append(param);
            }
        }
        // Every caller in this class passes true, so the platform name always ends the signed
        // string.
        if (isReturnData) {
            data.append(CorePlatform.getInstance().getPlatformName(context));
        }
        // The hex output of Md5Util goes into the map as sign.
        return Md5Util.md5(data.toString());
    }

    /**
     * Registers the listener on the one RequestSender that all of this client's methods share.
     */
    public void setDownloadListener(final ImageLoader.ProgressListener listener) {
        requester.setProgressListener(listener);
    }
}
