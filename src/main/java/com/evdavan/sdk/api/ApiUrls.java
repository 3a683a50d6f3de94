/*
 * Holds the server endpoints the SDK calls as static strings, each built at class load by
 * appending a fixed path to a host. Most endpoints are built on baseHost; only bbsApiUrl is built
 * on bbsHost. switchServer moves baseHost between two fixed hosts and reassigns each
 * baseHost-based URL. Code that reads a field after the switch gets the new host, while a string
 * copied out earlier keeps the old one. The URL fields are mutable statics shared by the whole
 * process.
 */
package com.evdavan.sdk.api;

import android.content.Context;

public class ApiUrls {

    /**
     * Must stay declared above the URL fields. Static initializers run in textual order, so each
     * URL below is built from this value once, at class load. The system property sdk.host, when
     * set, replaces this host and bbsHost.
     */
    protected static String baseHost = System.getProperty("sdk.host", "https://user.gamesdk.example");
    /**
     * Its default uses plain http, unlike baseHost's. switchServer never changes it, so it keeps
     * the value it got at class load.
     */
    public static String bbsHost = System.getProperty("sdk.host", "http://bbs.gamesdk.example");
    /**
     * Starts true whatever sdk.host says. switchServer reads it to pick the next host and then
     * inverts it, so it records which branch the next call takes.
     */
    public static boolean sandboxEnabled = true;
    /**
     * Final and built from bbsHost at class load, so neither a later change to bbsHost nor
     * switchServer alters it.
     */
    protected static final String bbsApiUrl = bbsHost + "/api/laohusdk/index.php";
    /**
     * The only public URL field, so it can be read from outside the package. Like the fields below
     * it is not final, so its value depends on how many times switchServer has run.
     */
    public static String	initConfigUrl				= baseHost + "/m/newApi/initConfig";
    /**
     * Each path starts with a slash and is joined to baseHost with no separator, so a host ending
     * in a slash would give a double slash.
     */
    protected static String		serviceTermsUrl				= baseHost + "/m/newApi/mobile/serviceTerms";
    protected static String		userInfoUrl					= baseHost + "/m/newApi/getUserInfo";
    protected static String		sdkValidateUrl				= baseHost + "/m/newApi/sdkValidate";
    protected static String		remindUrl					= baseHost + "/m/newApi/remind";
    protected static String		newTipMsgUrl				= baseHost + "/m/newApi/getNewTipMsgUpdated";
    protected static String		sendPhoneCaptchaUrl			= baseHost + "/m/newApi/sendPhoneCaptcha";
    protected static String		sendPhoneCaptchaForGameUrl	= baseHost + "/m/newApi/sendPhoneCaptchaForGame";
    protected static String		checkPhoneCaptchaUrl		= baseHost + "/m/newApi/checkPhoneCaptcha";
    protected static String		checkEmailCaptchaUrl		= baseHost + "/m/newApi/checkEmailCaptcha";
    protected static String		checkEmailCaptchaAndBindUrl = baseHost + "/m/newApi/checkEmailCaptchaAndBind";
    protected static String		checkPhoneCaptchaAndBindUrl = baseHost + "/m/newApi/checkPhoneCaptchaAndBind";
    protected static String		onlineDevicesUrl			= baseHost + "/m/newApi/getOnLineDevices";
    protected static String		offlineDeviceUrl			= baseHost + "/m/newApi/offLineOneDevice";
    protected static String		checkUserIdentificationUrl	= baseHost + "/m/newApi/checkUserIdentification";
    protected static String		getUserIdentificationUrl	= baseHost + "/m/newApi/getUserIdentification";
    protected static String		sendEmailCaptchaUrl			= baseHost + "/m/newApi/sendEmailCaptcha";
    protected static String		secureLoginUrl				= baseHost + "/m/newApi/secureLogin";
    protected static String		smsLoginUrl					= baseHost + "/m/newApi/sms/login";
    protected static String		qqNativeLoginUrl			= baseHost + "/m/newThird/qqNativeLogin";
    protected static String		weixinNativeLoginUrl		= baseHost + "/m/newThird/weixinNativeLogin";
    protected static String		weiboNativeLoginUrl			= baseHost + "/m/newThird/weiboNativeLogin";
    protected static String		activeGameUrl				= baseHost + "/m/newApi/activeGame";
    protected static String		tempLoginUrl				= baseHost + "/m/newApi/tempLogin";
    protected static String		changeNickNameUrl			= baseHost + "/m/newApi/changeNickName";
    protected static String		uploadHeadImgUrl			= baseHost + "/m/newApi/uploadHeadImg";
    protected static String		checkPhoneCaptchaWithOutLoginUrl = baseHost + "/m/newApi/checkPhoneCaptchaWithOutLogin";
    protected static String		sendPhoneCaptchaWithOutLoginUrl = baseHost + "/m/newApi/sendPhoneCaptchaWithOutLogin";
    protected static String		updatePwdByPhoneUrl			= baseHost + "/m/newApi/updatePwdByPhone";
    protected static String		updatePwdByEmailUrl			= baseHost + "/m/newApi/updatePwdByEmail";
    protected static String		sendEmailCaptchaWithOutLoginUrl = baseHost + "/m/newApi/sendEmailCaptchaWithOutLogin";
    protected static String		checkEmailCaptchaWithOutLoginUrl = baseHost + "/m/newApi/checkEmailCaptchaWithOutLogin";
    protected static String		checkRegisterUsernameUrl	= baseHost + "/m/newApi/checkRegisterUsername";
    protected static String		whetherSetPasswordUrl		= baseHost + "/m/newApi/query/whetherSetPassword";
    protected static String		areaCodeListUrl				= baseHost + "/m/newApi/areaCode/list";
    protected static String		addTForSinaUrl				= baseHost + "/m/newApi/addTForSina";
    protected static String		createNewPasswordUrl		= baseHost + "/m/newApi/createNewPassword";
    protected static String		getAllMsgUrl				= baseHost + "/m/newApi/getAllMsg";
    protected static String		getLatestMsgUrl				= baseHost + "/m/newApi/getLatestMsg";
    protected static String		webViewUrl					= baseHost + "/m/newThird/getWebViewUrl";
    protected static String		showUserInfoUrl				= baseHost + "/m/friends/showUserInfo";
    protected static String		getPmListsUrl				= baseHost + "/m/pm/getPmLists";
    protected static String		hasNewPmUrl					= baseHost + "/m/pm/hasNewPm";
    protected static String		getPmUrl					= baseHost + "/m/pm/getPm";
    protected static String		getListMessagesUrl			= baseHost + "/m/pm/getListMessages";
    protected static String		startPmUrl					= baseHost + "/m/pm/startPm";
    protected static String		sendPmUrl					= baseHost + "/m/pm/sendPm";
    protected static String		getListMembersUrl			= baseHost + "/m/pm/getListMembers";
    protected static String		deleteAllMsgUrl				= baseHost + "/m/pm/deleteAllMsg";
    protected static String		quitPmListUrl				= baseHost + "/m/pm/quitPmList";
    protected static String		modifySubjectUrl			= baseHost + "/m/pm/modifySubject";
    protected static String		addMemberUrl				= baseHost + "/m/pm/addMember";
    protected static String		sendMediaPmUrl				= baseHost + "/m/pm/sendMediaPm";
    protected static String		startMediaPmUrl				= baseHost + "/m/pm/startMediaPm";
    protected static String		getPmMultiBytesUrl			= baseHost + "/m/pm/getPmMultiBytes1";
    protected static String		toKefuUrl					= baseHost + "/m/toKefu";
    protected static String		closeAccountUrl				= baseHost + "/m/newApi/kefu/closeAccount";
    /**
     * These QR endpoints sit under qr and qrLogin at the host root, not under the /m prefix the
     * other URLs share.
     */
    protected static String		sdkCheckQrUrl				= baseHost + "/qr/sdkCheckQR";
    protected static String		sdkBindLoginQrUrl			= baseHost + "/qrLogin/sdkBindLoginQR";
    protected static String		generateQrUrl				= baseHost + "/qrLogin/generateQR";
    protected static String		getUrlQrcodeUrl				= baseHost + "/qr/getUrlQrcode";
    /**
     * Any URL added to this list must also be reassigned in switchServer, or it stays on the host
     * that was current at class load.
     */
    protected static String		keyAccountQueryUrl			= baseHost + "/m/newApi/kefu/keyAccount/query";

    // Toggles between the two API hosts and rebuilds the URLs on the new host
    public static synchronized void switchServer(Context context) {
        // Chooses by the flag, not by the current host. With the initial true, the first call
        // moves to the sapi host, the second moves back to the user host, and so on. Neither
        // branch consults sdk.host, so a host set through that property is replaced after the
        // first call.
        if (sandboxEnabled) {
            baseHost = "https://sapi.gamesdk.example";
        } else {
            baseHost = "https://user.gamesdk.example";
        }

        // Inverted after baseHost is set and before the URLs are rebuilt. Because the method holds
        // the class lock, two concurrent calls cannot interleave, and each call completes one full
        // toggle.
        sandboxEnabled = !sandboxEnabled;
        // Each assignment repeats the path of the matching field declaration on the new baseHost,
        // so this list must stay in step with the declarations. bbsApiUrl is left out because it
        // is final and built on bbsHost.
        initConfigUrl = baseHost + "/m/newApi/initConfig";
        serviceTermsUrl = baseHost + "/m/newApi/mobile/serviceTerms";
        userInfoUrl = baseHost + "/m/newApi/getUserInfo";
        sdkValidateUrl = baseHost + "/m/newApi/sdkValidate";
        remindUrl = baseHost + "/m/newApi/remind";
        newTipMsgUrl = baseHost + "/m/newApi/getNewTipMsgUpdated";
        sendPhoneCaptchaUrl = baseHost + "/m/newApi/sendPhoneCaptcha";
        sendPhoneCaptchaForGameUrl = baseHost + "/m/newApi/sendPhoneCaptchaForGame";
        checkPhoneCaptchaUrl = baseHost + "/m/newApi/checkPhoneCaptcha";
        checkEmailCaptchaUrl = baseHost + "/m/newApi/checkEmailCaptcha";
        checkEmailCaptchaAndBindUrl = baseHost + "/m/newApi/checkEmailCaptchaAndBind";
        checkPhoneCaptchaAndBindUrl = baseHost + "/m/newApi/checkPhoneCaptchaAndBind";
        onlineDevicesUrl = baseHost + "/m/newApi/getOnLineDevices";
        offlineDeviceUrl = baseHost + "/m/newApi/offLineOneDevice";
        checkUserIdentificationUrl = baseHost + "/m/newApi/checkUserIdentification";
        getUserIdentificationUrl = baseHost + "/m/newApi/getUserIdentification";
        sendEmailCaptchaUrl = baseHost + "/m/newApi/sendEmailCaptcha";
        secureLoginUrl = baseHost + "/m/newApi/secureLogin";
        smsLoginUrl = baseHost + "/m/newApi/sms/login";
        qqNativeLoginUrl = baseHost + "/m/newThird/qqNativeLogin";
        weixinNativeLoginUrl = baseHost + "/m/newThird/weixinNativeLogin";
        weiboNativeLoginUrl = baseHost + "/m/newThird/weiboNativeLogin";
        activeGameUrl = baseHost + "/m/newApi/activeGame";
        tempLoginUrl = baseHost + "/m/newApi/tempLogin";
        changeNickNameUrl = baseHost + "/m/newApi/changeNickName";
        uploadHeadImgUrl = baseHost + "/m/newApi/uploadHeadImg";
        checkPhoneCaptchaWithOutLoginUrl = baseHost + "/m/newApi/checkPhoneCaptchaWithOutLogin";
        sendPhoneCaptchaWithOutLoginUrl = baseHost + "/m/newApi/sendPhoneCaptchaWithOutLogin";
        updatePwdByPhoneUrl = baseHost + "/m/newApi/updatePwdByPhone";
        updatePwdByEmailUrl = baseHost + "/m/newApi/updatePwdByEmail";
        sendEmailCaptchaWithOutLoginUrl = baseHost + "/m/newApi/sendEmailCaptchaWithOutLogin";
        checkEmailCaptchaWithOutLoginUrl = baseHost + "/m/newApi/checkEmailCaptchaWithOutLogin";
        checkRegisterUsernameUrl = baseHost + "/m/newApi/checkRegisterUsername";
        whetherSetPasswordUrl = baseHost + "/m/newApi/query/whetherSetPassword";
        areaCodeListUrl = baseHost + "/m/newApi/areaCode/list";
        addTForSinaUrl = baseHost + "/m/newApi/addTForSina";
        createNewPasswordUrl = baseHost + "/m/newApi/createNewPassword";
        getAllMsgUrl = baseHost + "/m/newApi/getAllMsg";
        getLatestMsgUrl = baseHost + "/m/newApi/getLatestMsg";
        webViewUrl = baseHost + "/m/newThird/getWebViewUrl";
        showUserInfoUrl = baseHost + "/m/friends/showUserInfo";
        getPmListsUrl = baseHost + "/m/pm/getPmLists";
        hasNewPmUrl = baseHost + "/m/pm/hasNewPm";
        getPmUrl = baseHost + "/m/pm/getPm";
        getListMessagesUrl = baseHost + "/m/pm/getListMessages";
        startPmUrl = baseHost + "/m/pm/startPm";
        sendPmUrl = baseHost + "/m/pm/sendPm";
        getListMembersUrl = baseHost + "/m/pm/getListMembers";
        deleteAllMsgUrl = baseHost + "/m/pm/deleteAllMsg";
        quitPmListUrl = baseHost + "/m/pm/quitPmList";
        modifySubjectUrl = baseHost + "/m/pm/modifySubject";
        addMemberUrl = baseHost + "/m/pm/addMember";
        sendMediaPmUrl = baseHost + "/m/pm/sendMediaPm";
        startMediaPmUrl = baseHost + "/m/pm/startMediaPm";
        getPmMultiBytesUrl = baseHost + "/m/pm/getPmMultiBytes1";
        toKefuUrl = baseHost + "/m/toKefu";
        closeAccountUrl = baseHost + "/m/newApi/kefu/closeAccount";
        sdkCheckQrUrl = baseHost + "/qr/sdkCheckQR";
        sdkBindLoginQrUrl = baseHost + "/qrLogin/sdkBindLoginQR";
        generateQrUrl = baseHost + "/qrLogin/generateQR";
        getUrlQrcodeUrl = baseHost + "/qr/getUrlQrcode";
        // Only strings change here; no request is sent, and the new host is used only when a
        // caller next reads these fields.
        keyAccountQueryUrl = baseHost + "/m/newApi/kefu/keyAccount/query";
    }
}
