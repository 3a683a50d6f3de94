/*
 * Stand-in for the maker's evdavan user API (accounts, login, codes, real names, QR-code login, messages,
 * customer-service pages). It keeps accounts, sessions (one token per login and device), sent codes, QR codes
 * and tip messages in memory and answers from them, as ApiResult {code, message, data}:
 * - codes are printed (announce) instead of sent; a code checked without login marks its phone or e-mail as
 *   verified for one SMS login or one password reset.
 * - secureLogin: the client encrypts name and password with AES under the last 16 characters of the app key.
 *   The keys are read from the channel config src/main/assets/onesdk_channel_config.json (init
 *   evdavan_appId and evdavan_appKey) when the server runs in the project folder.
 *   Signatures are not checked.
 * - activation codes (licence-like) are always refused; an account is active unless a test deactivates it
 *   (deactivate, or /standin/deactivate?account=...).
 * - real names are asked (code 12004 at session checks) only while a test has set them required
 *   (setRealNameRequired, or /standin/realNameRequired?required=true).
 * - a QR login code is scanned by the app's own scan (sdkCheckQR, sdkBindLoginQR), by scanQr, or by
 *   /standin/scanQr?qrValue=...&cellphone=...&scanAppId=1, which the server prints with each code; the poll
 *   reports the scanning app (1 Android, 3 iOS).
 * - WeChat login exchanges a one-time code that the WeChat app stand-in got for its user (weixinCode) for
 *   that user's account.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class UserApiEndpoints {

    static final class Account {
        long userId;
        String userName;
        String cellphone;
        String email;
        String password;
        String nick;
        String avatar;
        short platform;
        final Set<String> thirdIds = new HashSet<>();
        String realName;
        String idNumber;
        String contactInfo;
        boolean needCheck;
        boolean active = true;
        boolean closed;
    }

    private static final class Session {
        final Account account;
        final String deviceId;
        final String deviceName;

        Session(Account account, String deviceId, String deviceName) {
            this.account = account;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
        }
    }

    private static final class QrCode {
        final long orderId;
        final String game;
        final int appId;
        final long created = System.currentTimeMillis();
        boolean scanned;
        boolean reported;
        Account account;
        /** The app that scanned it: 1 Android, 3 iOS. */
        int scanAppId = 1;

        QrCode(long orderId, String game, int appId) {
            this.orderId = orderId;
            this.game = game;
            this.appId = appId;
        }

        boolean expired() {
            return reported || System.currentTimeMillis() - created > TimeUnit.MINUTES.toMillis(5);
        }
    }

    /** One request of an endpoint that needs a valid login. */
    private interface AccountHandler {
        Object handle(StandInServer.Request request, Account account) throws Exception;
    }

    private static final String CHANNEL_CONFIG = "src/main/assets/onesdk_channel_config.json";
    /** A PC-login code must hold this address for the app's scanner to send it on. */
    private static final String QR_CHECK = "https://user.accounts.example/qr/qrCheck?code=";
    /** Paid orders of at least this total make a key account (BigR). */
    private static final long KEY_ACCOUNT_TOTAL = 1000;

    private static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    /** phone or e-mail -> the last code sent to it and not yet used */
    private static final Map<String, String> CODES = new HashMap<>();
    /** phones and e-mails whose code was checked without login */
    private static final Set<String> VERIFIED = new HashSet<>();
    private static final Map<String, QrCode> QR_CODES = new HashMap<>();
    /** userId -> its tip messages: {id, type (1 system, 2 app, 3 user), title, content, time (ms)} */
    private static final Map<Long, List<Object[]>> MESSAGES = new HashMap<>();
    private static final Map<Long, byte[]> AVATARS = new HashMap<>();
    private static final Map<Integer, String> APP_KEYS = new HashMap<>();
    /** WeChat sign-in code -> the WeChat user it was given for, until a login exchanges it */
    private static final Map<String, String> WEIXIN_CODES = new HashMap<>();
    /** devices that agreed to the terms of the init config */
    private static final Set<String> TERMS_AGREED = new HashSet<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastUserId = 10000000;
    private static long lastMessageId;
    private static boolean realNameRequired;
    private static String base;

    private UserApiEndpoints() {
    }

    static void register(StandInServer server) {
        base = server.baseUrl();
        readChannelConfig();
        route(server, "/m/newApi/initConfig", request -> initConfig(server, request));
        route(server, "/m/newApi/mobile/serviceTerms", request -> {
            TERMS_AGREED.add(request.param("deviceId"));
            return ok(null);
        });
        route(server, "/m/newApi/areaCode/list", request -> ok(countryCodes()));
        route(server, "/m/newApi/query/whetherSetPassword", request -> {
            Account account = find(request.param("cellphone"));
            return ok(Map.of("registered", account != null && account.password != null));
        });
        route(server, "/m/newApi/checkRegisterUsername", request ->
                find(request.param("username")) != null ? reply(10008, "该账号已注册", null) : ok(null));
        route(server, "/m/newApi/sendPhoneCaptchaWithOutLogin", UserApiEndpoints::sendPhoneCode);
        route(server, "/m/newApi/sendEmailCaptchaWithOutLogin", request -> sendCode(request.param("email"), false, "e-mail"));
        route(server, "/m/newApi/checkPhoneCaptchaWithOutLogin", request -> verify(request.param("cellphone"), request));
        route(server, "/m/newApi/checkEmailCaptchaWithOutLogin", request -> verify(request.param("email"), request));
        route(server, "/m/newApi/sms/login", UserApiEndpoints::smsLogin);
        route(server, "/m/newApi/secureLogin", UserApiEndpoints::passwordLogin);
        route(server, "/m/newApi/updatePwdByPhone", request -> resetPassword(request, request.param("cellphone")));
        route(server, "/m/newApi/updatePwdByEmail", request -> resetPassword(request, request.param("email")));
        route(server, "/m/newThird/qqNativeLogin", request -> thirdLogin(request, (short) 1, request.param("accessToken")));
        route(server, "/m/newThird/weiboNativeLogin", request -> thirdLogin(request, (short) 2, request.param("accessToken")));
        route(server, "/m/newThird/weixinNativeLogin", request -> thirdLogin(request, (short) 13, WEIXIN_CODES.remove(request.param("weixinCode"))));
        route(server, "/m/newThird/getWebViewUrl", request -> ok(Map.of(
                "loginUrl2", base + "/m/newThird/webLogin?platform=2", "loginUrl3", base + "/m/newThird/webLogin?platform=3",
                "completeUrl2", base + "/m/newThird/webLogin?platform=2", "completeUrl3", base + "/m/newThird/webLogin?platform=3")));
        route(server, "/m/newThird/webLogin", UserApiEndpoints::webLoginPage);
        route(server, "/m/newThird/webLogin/submit", UserApiEndpoints::webLogin);
        route(server, "/m/home", request -> FatigueEndpoints.page("登录", "<p>" + request.params.getOrDefault("msg", "登录完成") + "</p>"));
        authed(server, "/m/newApi/getUserInfo", UserApiEndpoints::accountInfo);
        authed(server, "/m/newApi/sdkValidate", UserApiEndpoints::accountInfo);
        route(server, "/qrLogin/generateQR", UserApiEndpoints::generateQr);
        route(server, "/qr/getUrlQrcode", UserApiEndpoints::qrImage);
        route(server, "/qrLogin/queryQR", UserApiEndpoints::queryQr);
        route(server, "/standin/deactivate", request -> {
            deactivate(request.param("account"));
            return "deactivated";
        });
        route(server, "/standin/realNameRequired", request -> {
            setRealNameRequired(Boolean.parseBoolean(request.param("required")));
            return "real names required: " + realNameRequired;
        });
        route(server, "/standin/scanQr", request -> scanQr(request.param("qrValue"), request.param("cellphone"),
                Integer.parseInt(request.params.getOrDefault("scanAppId", "1"))) ? "scanned" : "no such QR code");
        authed(server, "/qr/sdkCheckQR", (request, account) -> checkQr(request, account, false));
        authed(server, "/qrLogin/sdkBindLoginQR", (request, account) -> checkQr(request, account, true));
        authed(server, "/m/newApi/createNewPassword", (request, account) -> {
            if (!validPassword(request.param("newPwd"))) {
                return reply(1, "密码须为6-20位", null);
            }
            account.password = request.param("newPwd");
            message(account, 3, "账号安全", "您的登录密码已设置");
            return ok(null);
        });
        authed(server, "/m/newApi/activeGame", (request, account) -> reply(1, "激活码无效", null));
        authed(server, "/m/newApi/sendPhoneCaptcha", (request, account) -> sendBoundCode(request, account, true));
        authed(server, "/m/newApi/sendPhoneCaptchaForGame", (request, account) -> sendBoundCode(request, account, true));
        authed(server, "/m/newApi/sendEmailCaptcha", (request, account) -> sendBoundCode(request, account, false));
        authed(server, "/m/newApi/checkPhoneCaptcha", (request, account) -> bind(request, account, request.param("cellphone"), true));
        authed(server, "/m/newApi/checkPhoneCaptchaAndBind", (request, account) -> bind(request, account, request.param("newCellphone"), true));
        authed(server, "/m/newApi/checkEmailCaptcha", (request, account) -> bind(request, account, request.param("email"), false));
        authed(server, "/m/newApi/checkEmailCaptchaAndBind", (request, account) -> bind(request, account, request.param("newEmail"), false));
        authed(server, "/m/newApi/getOnLineDevices", (request, account) -> ok(devices(request, account)));
        authed(server, "/m/newApi/offLineOneDevice", UserApiEndpoints::offlineDevice);
        authed(server, "/m/newApi/checkUserIdentification", UserApiEndpoints::identify);
        authed(server, "/m/newApi/getUserIdentification", (request, account) ->
                ok(account.idNumber == null ? null : identification(account)));
        authed(server, "/m/newApi/changeNickName", UserApiEndpoints::changeNickname);
        authed(server, "/m/newApi/uploadHeadImg", (request, account) -> {
            byte[] image = request.files.get("avatar");
            if (image == null || image.length == 0) {
                return reply(1, "请选择头像图片", null);
            }
            AVATARS.put(account.userId, image);
            account.avatar = base + "/m/newApi/headImg?userId=" + account.userId + "&v=" + System.nanoTime();
            return ok(account.avatar);
        });
        route(server, "/m/newApi/headImg", request -> AVATARS.getOrDefault(Long.valueOf(request.param("userId")), new byte[0]));
        authed(server, "/m/newApi/kefu/keyAccount/query", (request, account) -> {
            boolean keyAccount = PayEndpoints.paidTotal(account.userId) >= KEY_ACCOUNT_TOTAL;
            Map<String, Object> data = new HashMap<>();
            data.put("status", keyAccount ? 1 : 0);
            data.put("url", keyAccount ? base + "/m/newApi/kefu/keyAccount/page" : null);
            // the client hands the message on to the game as the role the answer is for
            return reply(0, request.param("roleId"), data);
        });
        route(server, "/m/newApi/kefu/keyAccount/page", request -> FatigueEndpoints.page("专属客服", KEY_ACCOUNT_PAGE
                .replace("URL", base + "/m/newApi/kefu/keyAccount/query")));
        authed(server, "/m/newApi/getNewTipMsgUpdated", UserApiEndpoints::newTips);
        authed(server, "/m/newApi/getLatestMsg", UserApiEndpoints::latestMessages);
        authed(server, "/m/newApi/getAllMsg", UserApiEndpoints::allMessages);
        authed(server, "/m/pm/hasNewPm", (request, account) -> ok(!MESSAGES.getOrDefault(account.userId, List.of()).isEmpty()));
        route(server, "/m/toKefu", request -> FatigueEndpoints.page("客服中心", "<p>玩家 " + request.param("userId") + "，角色 "
                + request.param("roleName") + "（服务器 " + request.param("serverName") + "）</p><p>请描述您遇到的问题，客服将尽快回复。</p>"));
        route(server, "/m/newApi/kefu/closeAccount", request -> FatigueEndpoints.page("注销账号",
                "<p>注销后账号将无法登录，且无法恢复。</p><a href=\"closeAccount/confirm?userId=" + request.param("userId")
                        + "&token=" + request.param("token") + "\">确认注销</a>"));
        authed(server, "/m/newApi/kefu/closeAccount/confirm", (request, account) -> {
            account.closed = true;
            StandInServer.announce("account " + account.userId + " closed");
            return FatigueEndpoints.page("注销账号", "<p>账号已注销</p>");
        });
    }

    // ---- the hooks for tests (and the person at the console, through announce) ----

    /** The last code sent to this phone or e-mail and not yet used, or null. */
    public static synchronized String lastCode(String cellphoneOrEmail) {
        return CODES.get(cellphoneOrEmail);
    }

    /**
     * The stand-in's scan of a QR code: marks it scanned, and for a login code with a phone also confirms it for
     * that phone's account (made if new). False when the server holds no such code.
     */
    public static synchronized boolean scanQr(String qrValue, String cellphone) {
        return scanQr(qrValue, cellphone, 1);
    }

    /** The stand-in's scan of a QR code by the app of scanAppId (1 Android, 3 iOS), which the login's poll reports. */
    public static synchronized boolean scanQr(String qrValue, String cellphone, int scanAppId) {
        QrCode code = qrValue == null ? null : QR_CODES.get(qrValue);
        if (code == null) {
            return false;
        }
        code.scanned = true;
        code.scanAppId = scanAppId;
        if (cellphone != null && code.orderId == 0) {
            Account account = find(cellphone);
            code.account = account != null ? account : create(cellphone, null, (short) 0, null);
        }
        StandInServer.announce("QR code scanned: " + qrValue);
        return true;
    }

    /** WeChat's answer to a sign-in of this WeChat user: a code that one WeChat login exchanges for the user's account. */
    public static synchronized String weixinCode(String weixinUser) {
        String code = UUID.randomUUID().toString().replace("-", "");
        // Each code stays usable until one WeChat login takes it, with no time limit. A real
        // WeChat sign-in code can be used only once and only within five minutes.
        WEIXIN_CODES.put(code, weixinUser);
        return code;
    }

    /** Makes the account of this phone or e-mail inactive; the server refuses every activation code. */
    public static synchronized void deactivate(String cellphoneOrEmail) {
        find(cellphoneOrEmail).active = false;
    }

    /** Whether session checks ask accounts without a real name for one (12004), and the init config says so. */
    public static synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    // ---- shared with PayEndpoints ----

    /** Registers an endpoint that runs under this class's lock, as all stand-in state is changed. */
    static void route(StandInServer server, String path, StandInServer.Handler handler) {
        server.route(path, request -> {
            synchronized (UserApiEndpoints.class) {
                return handler.handle(request);
            }
        });
    }

    /** The account whose userId and token the request carries, or null. */
    static Account user(StandInServer.Request request) {
        Session session = SESSIONS.get(request.param("token"));
        return session != null && String.valueOf(session.account.userId).equals(request.param("userId"))
                ? session.account : null;
    }

    /** The key of that app, or null for an app the server does not know. */
    static String appKey(String appId) {
        try {
            return APP_KEYS.get(Integer.valueOf(appId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Account account(long userId) {
        return ACCOUNTS.get(userId);
    }

    static void addQrCode(String value, long orderId, StandInServer.Request request) {
        QR_CODES.put(value, new QrCode(orderId, request.param("bid"), Integer.parseInt(request.params.getOrDefault("appId", "0"))));
    }

    static void message(Account account, int type, String title, String content) {
        MESSAGES.computeIfAbsent(account.userId, id -> new ArrayList<>()).add(new Object[] {++lastMessageId, type, title, content, System.currentTimeMillis()});
    }

    static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> ok(Object data) {
        return reply(0, "", data);
    }

    // ---- the endpoints ----

    private static void authed(StandInServer server, String path, AccountHandler handler) {
        route(server, path, request -> {
            Account account = user(request);
            if (account == null) {
                return reply(10004, "登录已失效，请重新登录", null);
            }
            return account.closed ? reply(10091, "账号已注销", null) : handler.handle(request, account);
        });
    }

    private static void readChannelConfig() {
        Path config = Paths.get(CHANNEL_CONFIG);
        try {
            if (Files.exists(config)) {
                JsonObject init = JsonParser.parseString(Files.readString(config)).getAsJsonObject().getAsJsonObject("init");
                APP_KEYS.put(init.get("evdavan_appId").getAsInt(), init.get("evdavan_appKey").getAsString());
            }
        } catch (Exception e) {
            StandInServer.announce("no app key read from " + config + ": " + e);
        }
    }

    private static Object initConfig(StandInServer server, StandInServer.Request request) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("communityMode", 1);
        config.put("debugMode", 0);
        config.put("baseConfig", Map.of("loginPlatforms", "0,1,2,3,13", "qqAppId", "101000001", "weiboAppId", "1000000001",
                "weixinAppId", "wx00000000000000a1"));
        config.put("payConfig", Map.of("payMode", String.valueOf(PayEndpoints.payMode), "subType", "0"));
        config.put("realNameMode", realNameRequired || PayEndpoints.realNameBeforePay ? 1 : 0);
        config.put("realNameInfo", "根据国家规定，游戏用户需使用有效身份证件进行实名认证");
        if (!TERMS_AGREED.contains(request.param("deviceId"))) {
            config.put("sessionInfo", Map.of("first", FatigueEndpoints.escape(FatigueEndpoints.terms(server)),
                    "second", FatigueEndpoints.escape(FatigueEndpoints.DISAGREE_PAGE)));
        }
        config.put("sdkSettings", Map.of());
        return ok(config);
    }

    private static List<Map<String, String>> countryCodes() {
        List<Map<String, String>> codes = new ArrayList<>();
        String[][] areas = {{"1", "86", "中国大陆"}, {"2", "852", "中国香港"}, {"3", "853", "中国澳门"}, {"4", "886", "中国台湾"},
                {"5", "1", "美国"}, {"6", "81", "日本"}, {"7", "82", "韩国"}, {"8", "65", "新加坡"}};
        for (String[] area : areas) {
            codes.add(Map.of("countryId", area[0], "code", area[1], "country", area[2]));
        }
        return codes;
    }

    private static Object sendPhoneCode(StandInServer.Request request) {
        String cellphone = request.param("cellphone");
        String area = request.param("areaCodeId");
        if (cellphone == null || !cellphone.matches(area == null || "1".equals(area) ? "1\\d{10}" : "\\d{5,15}")) {
            return reply(1, "手机号格式错误", null);
        }
        if ("10".equals(request.param("type")) && find(cellphone) == null) {
            return reply(1, "该手机号未注册", null);
        }
        return sendCode(cellphone, true, "17".equals(request.param("type")) ? "voice call" : "SMS");
    }

    private static Object sendCode(String target, boolean phone, String way) {
        if (target == null || !phone && !target.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return reply(1, "邮箱格式错误", null);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(target, code);
        StandInServer.announce("code " + code + " sent to " + target + " by " + way);
        return ok(null);
    }

    private static boolean check(String target, String code) {
        if (code == null || !code.equals(CODES.get(target))) {
            return false;
        }
        CODES.remove(target);
        return true;
    }

    private static Object verify(String target, StandInServer.Request request) {
        if (!check(target, request.param("captcha"))) {
            return reply(1, "验证码错误", null);
        }
        VERIFIED.add(target);
        return ok(null);
    }

    private static Object smsLogin(StandInServer.Request request) {
        String cellphone = request.param("cellphone");
        if (!VERIFIED.remove(cellphone)) {
            return reply(1, "请先验证手机号", null);
        }
        Account account = find(cellphone);
        return account != null ? login(request, account, false) : login(request, create(cellphone, null, (short) 0, null), true);
    }

    private static Object passwordLogin(StandInServer.Request request) throws Exception {
        String key = appKey(request.param("appId"));
        if (key == null || key.length() < 16) {
            return reply(1, "应用未登记，无法解密登录信息", null);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(key.length() - 16).getBytes(StandardCharsets.UTF_8), "AES"));
        String username;
        String password;
        try {
            username = new String(cipher.doFinal(Base64.getDecoder().decode(request.param("username"))), StandardCharsets.UTF_8);
            password = new String(cipher.doFinal(Base64.getDecoder().decode(request.param("password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return reply(1, "登录信息无法解密", null);
        }
        Account account = find(username);
        if (account == null || !password.equals(account.password)) {
            return reply(1, "账号或密码错误", null);
        }
        return login(request, account, false);
    }

    private static Object resetPassword(StandInServer.Request request, String target) {
        Account account = find(target);
        if (account == null || !VERIFIED.contains(target)) {
            return reply(1, account == null ? "账号不存在" : "请先验证", null);
        }
        if (!validPassword(request.param("newPwd"))) {
            return reply(1, "密码须为6-20位", null);
        }
        VERIFIED.remove(target);
        account.password = request.param("newPwd");
        message(account, 3, "账号安全", "您的登录密码已重置");
        return login(request, account, false);
    }

    private static Object thirdLogin(StandInServer.Request request, short platform, String grant) {
        if (grant == null || grant.isEmpty()) {
            return reply(1, "授权失败", null);
        }
        String thirdId = platform + ":" + grant;
        Account account = find(thirdId);
        return account != null ? login(request, account, false) : login(request, create(null, null, platform, thirdId), true);
    }

    private static Object webLoginPage(StandInServer.Request request) {
        boolean bind = request.param("token") != null;
        return FatigueEndpoints.page(bind ? "绑定账号" : "账号登录", "<form action=\"webLogin/submit\">"
                + "<input type=\"hidden\" name=\"platform\" value=\"" + request.param("platform") + "\">"
                + (bind ? "<input type=\"hidden\" name=\"userId\" value=\"" + request.param("userId") + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + request.param("token") + "\">" : "")
                + "<input name=\"name\" placeholder=\"账号\"><button type=\"submit\">" + (bind ? "绑定" : "登录") + "</button></form>");
    }

    /** The web login's end: a redirect to /m/home with the login or bind result, which the app reads. */
    private static Object webLogin(StandInServer.Request request) {
        String name = request.param("name");
        String platform = request.param("platform");
        String thirdId = platform + ":" + name;
        Account owner = find(thirdId);
        Map<String, Object> result = new LinkedHashMap<>();
        if (name == null || name.isEmpty()) {
            result.put("error", 1);
            result.put("msg", "账号不能为空");
        } else if (request.param("token") != null) {
            Account account = user(request);
            boolean taken = owner != null && owner != account;
            result.put("error", account == null ? 10004 : taken ? 10010 : 0);
            result.put("msg", account == null ? "登录已失效" : taken ? "该账号已绑定其他用户" : "绑定成功");
            if (account != null && !taken) {
                account.thirdIds.add(thirdId);
            }
            if (account != null) {
                result.put("nickname", (taken ? owner : account).nick);
            }
            result.put("flag", platform);
        } else {
            Account account = owner != null ? owner : create(null, null, Short.parseShort(platform), thirdId);
            result.put("userId", account.userId);
            result.put("username", account.userName);
            result.put("nickname", account.nick);
            result.put("token", newToken(request, account));
            result.put("flag", platform);
            result.put("isActive", account.active);
            result.put("newLogin", owner == null);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : result.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return URI.create(base + "/m/home" + query);
    }

    /** getUserInfo and sdkValidate: the account of a valid token, 12004 while it lacks a required real name. */
    private static Object accountInfo(StandInServer.Request request, Account account) {
        Map<String, Object> data = json(account, request.param("token"), false);
        return realNameRequired && account.idNumber == null ? reply(12004, "请先完成实名认证", data) : ok(data);
    }

    private static Object generateQr(StandInServer.Request request) {
        String value = QR_CHECK + UUID.randomUUID().toString().replace("-", "");
        addQrCode(value, 0, request);
        StandInServer.announce("QR login code " + value + "; scan it: " + base + "/standin/scanQr?qrValue="
                + URLEncoder.encode(value, StandardCharsets.UTF_8) + "&cellphone=<phone>&scanAppId=1");
        return ok(Map.of("gameName", String.valueOf(request.param("bid")), "qrToken", value));
    }

    private static Object qrImage(StandInServer.Request request) throws Exception {
        String value = request.param("qrValue");
        if (value == null || value.isEmpty()) {
            return new byte[0];
        }
        int width = Math.max(Integer.parseInt(request.params.getOrDefault("width", "0")), 200);
        int height = Math.max(Integer.parseInt(request.params.getOrDefault("height", "0")), 200);
        BitMatrix matrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, width, height);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The poll of a QR code: 101 waiting, 100 scanned (status 0; for a pay code status 1 once paid), 102 expired;
     * a confirmed login code answers 0 once, with a new token for the polling device.
     */
    private static Object queryQr(StandInServer.Request request) {
        QrCode code = QR_CODES.get(request.param("qrValue"));
        Map<String, Object> data = new HashMap<>();
        data.put("status", 0);
        if (code == null || code.expired()) {
            return reply(102, "二维码已过期", data);
        }
        if (code.orderId != 0 && PayEndpoints.isPaid(code.orderId)) {
            data.put("status", 1);
            return reply(100, "支付成功", data);
        }
        if (code.account != null) {
            code.reported = true;
            data.put("appId", code.appId);
            data.put("scanAppId", code.scanAppId);
            data.put("uid", code.account.userId);
            data.put("token", newToken(request, code.account));
            return ok(data);
        }
        // the screen shows these states, and the client would toast a message at every poll
        return code.scanned ? reply(100, "", data) : reply(101, "", data);
    }

    /** The app's scan of a PC-login code (sdkCheckQR), and its confirmation (sdkBindLoginQR). */
    private static Object checkQr(StandInServer.Request request, Account account, boolean confirm) {
        QrCode code = QR_CODES.get(request.param("qrValue"));
        if (code == null || code.expired()) {
            return code == null ? reply(1, "二维码无效", null) : reply(102, "二维码已过期", null);
        }
        if (code.orderId != 0) {
            return reply(199, "暂不支持扫码支付", null);
        }
        code.scanned = true;
        if (confirm) {
            code.account = account;
            return ok(null);
        }
        return ok(Map.of("loginQrCode", true, "gameName", String.valueOf(code.game), "pcAppId", String.valueOf(code.appId)));
    }

    /** Codes sent while logged in: a new phone or e-mail must be nobody else's. */
    private static Object sendBoundCode(StandInServer.Request request, Account account, boolean phone) {
        String target = request.param(phone ? "cellphone" : "email");
        Account owner = find(target);
        if (owner != null && owner != account) {
            return reply(1, "该账号已被其他用户绑定", null);
        }
        return phone ? sendPhoneCode(request) : sendCode(target, false, "e-mail");
    }

    private static Object bind(StandInServer.Request request, Account account, String target, boolean phone) {
        if (!check(target, request.param("captcha"))) {
            return reply(1, "验证码错误", null);
        }
        Account owner = find(target);
        if (owner != null && owner != account) {
            return reply(1, "该账号已被其他用户绑定", null);
        }
        if (phone) {
            account.cellphone = target;
        } else {
            account.email = target;
        }
        message(account, 3, "账号安全", "已绑定" + (phone ? "手机 " : "邮箱 ") + mask(target));
        return ok(null);
    }

    /** The account's devices (all run this Android app), the asking device first. */
    private static List<Map<String, Object>> devices(StandInServer.Request request, Account account) {
        Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
        devices.put(request.param("deviceId"), null);
        for (Session session : SESSIONS.values()) {
            if (session.account == account) {
                devices.put(session.deviceId, Map.of("deviceId", String.valueOf(session.deviceId), "deviceName", session.deviceName,
                        "deviceType", 2));
            }
        }
        devices.values().remove(null);
        return new ArrayList<>(devices.values());
    }

    private static Object offlineDevice(StandInServer.Request request, Account account) {
        String deviceId = request.param("offLineDeviceId");
        if (deviceId == null || deviceId.equals(request.param("deviceId"))) {
            return reply(1, "不能下线当前设备", null);
        }
        if (!SESSIONS.values().removeIf(session -> session.account == account && deviceId.equals(session.deviceId))) {
            return reply(1, "该设备已不在线", null);
        }
        message(account, 3, "账号安全", "设备 " + deviceId + " 已被下线");
        return ok(null);
    }

    private static Object identify(StandInServer.Request request, Account account) {
        String idNumber = request.param("idNumber");
        String realName = request.param("realName");
        String area = request.param("areaCodeId");
        boolean mainland = area == null || "1".equals(area);
        if (realName == null || realName.trim().isEmpty() || idNumber == null
                || (mainland ? birthDate(idNumber) == null : idNumber.trim().length() < 6)) {
            return reply(1, "身份信息无效，请检查姓名和证件号码", null);
        }
        account.realName = realName.trim();
        account.idNumber = idNumber.toUpperCase();
        account.contactInfo = request.param("contactInfo");
        account.needCheck = Boolean.parseBoolean(request.param("needCheck"));
        StandInServer.announce("real name of " + account.userId + " stored");
        Map<String, Object> identification = identification(account);
        boolean minor = mainland && age(account) < 18;
        identification.put("button", minor ? 2 : 0);
        identification.put("msgRealName", minor ? "您是未成年人，游戏时间和充值将受到防沉迷限制。" : null);
        return ok(identification);
    }

    private static Object changeNickname(StandInServer.Request request, Account account) {
        String nickname = request.param("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return reply(1, "昵称不能为空", null);
        }
        for (Account other : ACCOUNTS.values()) {
            if (other != account && nickname.equals(other.nick)) {
                return reply(1, "该昵称已被使用", null);
            }
        }
        account.nick = nickname;
        return ok(null);
    }

    /** The float window's tips: the messages after the sequence mark (lastTime) the client sends back. */
    private static Object newTips(StandInServer.Request request, Account account) {
        long last = Long.parseLong(request.params.getOrDefault("lastTime", "0"));
        List<Map<String, Object>> tips = new ArrayList<>();
        for (Object[] message : MESSAGES.getOrDefault(account.userId, List.of())) {
            if ((long) message[0] > last) {
                last = (long) message[0];
                tips.add(Map.of("type", message[1], "messageId", message[0], "order", tips.size(), "expired", false,
                        "title", message[2], "content", message[3]));
            }
        }
        return ok(Map.of("showIntervalSeconds", 10, "hideIntervalSeconds", 5, "sequence", last, "messageTypes", tips));
    }

    /** The latest message of each kind (1 system, 2 app, 3 user) newer than the client's marks. */
    private static Object latestMessages(StandInServer.Request request, Account account) {
        String[] marks = {request.param("sysMsgId"), request.param("appMsgId"), request.param("userMsgId")};
        List<Map<String, Object>> sessions = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            long mark = Long.parseLong(marks[type - 1] == null ? "0" : marks[type - 1]);
            Object[] latest = null;
            for (Object[] message : MESSAGES.getOrDefault(account.userId, List.of())) {
                if ((int) message[1] == type && (long) message[0] > mark) {
                    latest = message;
                }
            }
            if (latest != null) {
                sessions.add(Map.of("type", type, "messageId", latest[0]));
            }
        }
        return ok(sessions);
    }

    /** The message screen's page (pageNo from 1, pageSize) of the account's messages of one kind (type 0: all), newest first. */
    private static Object allMessages(StandInServer.Request request, Account account) {
        int type = Integer.parseInt(request.params.getOrDefault("type", "0"));
        int size = Integer.parseInt(request.params.getOrDefault("pageSize", "20"));
        int from = (Integer.parseInt(request.params.getOrDefault("pageNo", "1")) - 1) * size;
        List<Map<String, Object>> messages = new ArrayList<>();
        List<Object[]> kept = MESSAGES.getOrDefault(account.userId, List.of());
        for (int i = kept.size() - 1; i >= 0; i--) {
            if (type == 0 || (int) kept.get(i)[1] == type) {
                messages.add(Map.of("type", kept.get(i)[1], "messageId", kept.get(i)[0], "content", kept.get(i)[3], "time", kept.get(i)[4]));
            }
        }
        return ok(messages.subList(Math.min(from, messages.size()), Math.min(from + size, messages.size())));
    }

    // ---- accounts ----

    /** The open account whose phone, e-mail, user name or third-party id this is, or null. */
    private static Account find(String login) {
        for (Account account : ACCOUNTS.values()) {
            if (login != null && !account.closed && (login.equals(account.cellphone) || login.equals(account.email)
                    || login.equals(account.userName) || account.thirdIds.contains(login))) {
                return account;
            }
        }
        return null;
    }

    private static Account create(String cellphone, String email, short platform, String thirdId) {
        Account account = new Account();
        account.userId = ++lastUserId;
        account.cellphone = cellphone;
        account.email = email;
        account.userName = cellphone != null ? cellphone : email != null ? email : "u" + account.userId;
        account.nick = "玩家" + account.userId;
        account.platform = platform;
        if (thirdId != null) {
            account.thirdIds.add(thirdId);
        }
        ACCOUNTS.put(account.userId, account);
        message(account, 1, "欢迎", "欢迎来到游戏，祝您游戏愉快！");
        StandInServer.announce("account " + account.userId + " (" + account.userName + ") registered");
        return account;
    }

    private static String newToken(StandInServer.Request request, Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String name = request.params.getOrDefault("deviceName", request.params.getOrDefault("deviceModel", "Android"));
        SESSIONS.put(token, new Session(account, request.param("deviceId"), name));
        return token;
    }

    private static Object login(StandInServer.Request request, Account account, boolean created) {
        return ok(json(account, newToken(request, account), created));
    }

    /** The account as the client's Account bean reads it, with the LoginInfo fields (showPhone, showEmail). */
    private static Map<String, Object> json(Account account, String token, boolean created) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userId", account.userId);
        json.put("userName", account.userName);
        json.put("token", token);
        json.put("platform", account.platform);
        json.put("nick", account.nick);
        json.put("avatar", account.avatar);
        json.put("phone", account.cellphone);
        json.put("email", account.email);
        json.put("showPhone", mask(account.cellphone));
        json.put("showEmail", mask(account.email));
        json.put("activeState", account.active);
        json.put("hasPwd", account.password != null);
        json.put("secureScore", String.valueOf(20 + (account.cellphone != null ? 20 : 0) + (account.email != null ? 20 : 0)
                + (account.idNumber != null ? 30 : 0)));
        json.put("setThirdCellphone", account.platform != 0 && account.cellphone != null);
        json.put("newLogin", created);
        json.put("isCreateNew", created);
        json.put("tradeTime", PayEndpoints.lastPaidTime(account.userId));
        if (account.idNumber != null) {
            json.put("realNameAge", age(account));
            json.put("realNameSex", sex(account.idNumber));
            json.put("realNameCivicType", 1);
            json.put("identification", identification(account));
        }
        return json;
    }

    private static Map<String, Object> identification(Account account) {
        Map<String, Object> identification = new HashMap<>();
        identification.put("status", account.idNumber == null ? 0 : account.needCheck ? 2 : 1);
        if (account.idNumber != null) {
            identification.put("realName", account.realName.charAt(0) + "*".repeat(account.realName.length() - 1));
            identification.put("idNumber", account.idNumber.substring(0, 3) + "*".repeat(account.idNumber.length() - 5)
                    + account.idNumber.substring(account.idNumber.length() - 2));
            identification.put("contactInfo", account.contactInfo);
            identification.put("needCheck", account.needCheck);
            identification.put("realNameAge", age(account));
            identification.put("realNameSex", sex(account.idNumber));
            identification.put("realNameCivicType", 1);
        }
        return identification;
    }

    static int age(Account account) {
        LocalDate birth = birthDate(account.idNumber);
        return birth == null ? 18 : Period.between(birth, LocalDate.now()).getYears();
    }

    /** The birth date of an 18-character ID number, or null when it holds none. */
    static LocalDate birthDate(String idNumber) {
        try {
            return idNumber.matches("\\d{17}[\\dXx]") ? LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 1 male, 2 female by the ID number's 17th digit; 0 when it holds no birth date. */
    static int sex(String idNumber) {
        return birthDate(idNumber) == null ? 0 : (idNumber.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    private static String mask(String value) {
        if (value == null || value.length() < 5) {
            return value;
        }
        int at = value.indexOf('@');
        return at > 0 ? value.substring(0, Math.min(2, at)) + "****" + value.substring(at)
                : value.substring(0, 3) + "****" + value.substring(value.length() - 4);
    }

    /** The key-account service page: its button asks the server through the app's bridge (postMessage "ajax"). */
    private static final String KEY_ACCOUNT_PAGE = "<p>尊敬的贵宾，您的专属客服为您服务。</p><p id=\"state\"></p>"
            + "<button onclick=\"evdavanCallNative.postMessage(JSON.stringify({type:'ajax',method:'POST',url:'URL',data:{},"
            + "callback:'showState'}))\">查询贵宾状态</button>"
            + "<script>function showState(reply){var r=typeof reply=='string'?JSON.parse(reply):reply;"
            + "document.getElementById('state').innerText=r.data&&r.data.status==1?'贵宾身份有效':'暂非贵宾';}</script>";
}
