/*
 * Stand-in for the maker's fatigue (anti-addiction) and user-terms servers. It keeps the terms agreements it is
 * sent, in memory; real names are the user API's record of the account (UserApiEndpoints), whose userId the
 * request carries, alone or as OneSDK's "<channel>_<userId>". It answers from them:
 * - pre-login, role login and heartbeat: the account's state. Without a real name (or without a known account)
 *   the player may not play (bannedType 5); a minor only on Friday to Sunday from 20:00 to 21:00 (Beijing time).
 *   The evdavan channel (9) certifies real names itself (category 1) unless /standin/fatigueCertify?official=true
 *   has the server ask for the SDK's own form (category 2), as it does for other channels.
 * - certify: checks the token and the ID number, and keeps the name and ID in the account's record.
 * - CD-keys are licence-like: every account is asked for one and every key is refused.
 * - check-tip: status 0 with both pages until the device has agreed.
 */
package standin.server;

import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class FatigueEndpoints {

    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    /** appId + "/" + device id */
    private static final Set<String> AGREED = ConcurrentHashMap.newKeySet();
    /** Whether the evdavan channel (9) too is asked for the SDK's own real-name form. */
    private static volatile boolean officialCertify;

    private FatigueEndpoints() {
    }

    static void register(StandInServer server) {
        UserApiEndpoints.route(server, "/fatigue/preLogin", FatigueEndpoints::accountState);
        UserApiEndpoints.route(server, "/fatigue/roleLogin", FatigueEndpoints::accountState);
        UserApiEndpoints.route(server, "/fatigue/heartbeat", FatigueEndpoints::accountState);
        UserApiEndpoints.route(server, "/fatigue/certify", FatigueEndpoints::certify);
        server.route("/standin/fatigueCertify", request -> {
            officialCertify = Boolean.parseBoolean(request.param("official"));
            return "fatigue SDK's own real-name form for channel 9: " + officialCertify;
        });
        server.route("/fatigue/cdkey/query", request -> reply(0, "", Map.of("openActCode", 1)));
        server.route("/fatigue/cdkey/exchange", request -> reply(40001, "激活码无效", null));
        server.route("/tips/check", request -> reply(0, "", Map.of("status", AGREED.contains(device(request)) ? 1 : 0,
                "tipsConfig", Map.of("contentPart1", escape(terms(server)), "contentPart2", escape(DISAGREE_PAGE)))));
        server.route("/tips/agree", request -> {
            AGREED.add(device(request));
            return reply(0, "", null);
        });
        server.route("/www/protocolList.html", request -> page("协议列表",
                "<a href=\"contract.html\">用户协议</a><br><a href=\"privacy.html\">隐私政策</a>"));
        server.route("/www/contract.html", request -> page("用户协议", "本协议是您与游戏运营方之间关于使用游戏服务的约定。"));
        server.route("/www/privacy.html", request -> page("隐私政策", "我们仅为提供游戏服务收集必要的设备与账号信息。"));
    }

    private static Object accountState(StandInServer.Request request) {
        Map<String, Object> info = info(request.param("userId"));
        // The evdavan channel (9) certifies real names itself: channel certification (1) there, unless switched.
        info.put("realNameAuthCategory", "9".equals(request.param("channelId")) && !officialCertify ? 1 : 2);
        return reply(0, "", info);
    }

    private static Object certify(StandInServer.Request request) {
        String userId = request.param("userId");
        String idCard = request.param("idCard");
        UserApiEndpoints.Account account = account(userId);
        if (account == null || request.param("token") == null || request.param("token").isEmpty()) {
            return reply(300003, "登录已失效，请重新登录", null);
        }
        if (idCard == null || UserApiEndpoints.birthDate(idCard) == null || request.param("name") == null) {
            return reply(1, "身份信息无效", null);
        }
        account.realName = request.param("name");
        account.idNumber = idCard.toUpperCase();
        StandInServer.announce("real name of " + userId + " stored");
        return reply(0, "实名认证成功", info(userId));
    }

    /** The account of a userId, alone or as OneSDK's "<channel>_<userId>"; null for none or an unknown one. */
    private static UserApiEndpoints.Account account(String userId) {
        try {
            return UserApiEndpoints.account(Long.parseLong(userId.substring(userId.indexOf('_') + 1)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> info(String userId) {
        UserApiEndpoints.Account account = account(userId);
        String idNumber = account == null ? null : account.idNumber;
        int age = idNumber == null ? 0 : UserApiEndpoints.age(account);
        ZonedDateTime now = ZonedDateTime.now(BEIJING);
        boolean minorHour = now.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) >= 0 && now.getHour() == 20;
        int bannedType = idNumber == null ? 5 : age < 18 && !minorHour ? 2 : 0;
        String reason = bannedType == 5 ? "根据国家规定，游戏用户需完成实名认证后才能进入游戏"
                : bannedType == 2 ? "未成年人仅可在周五、周六、周日20时至21时进入游戏" : "";
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", userId);
        info.put("status", bannedType == 0 ? 0 : 1);
        info.put("mStatus", bannedType == 0 ? 0 : 1);
        info.put("bannedType", bannedType);
        info.put("mBannedType", bannedType);
        info.put("bannedReason", reason);
        info.put("mBannedReason", reason);
        info.put("heartbeatInterval", 5);
        info.put("realUser", idNumber == null ? 0 : 1);
        info.put("accountType", idNumber == null ? 0 : 1);
        info.put("civicType", idNumber == null ? 0 : 1);
        info.put("age", age);
        info.put("gender", idNumber == null ? 0 : UserApiEndpoints.sex(idNumber));
        info.put("realNameAuthCategory", 2);
        info.put("wmAuthTips", "根据国家新闻出版署要求，请填写您本人的真实身份信息");
        return info;
    }

    private static String device(StandInServer.Request request) {
        String device = request.param("device");
        String ndid = device == null ? "" : JsonParser.parseString(device).getAsJsonObject().get("ndid").getAsString();
        return request.param("appId") + "/" + ndid;
    }

    private static Map<String, Object> reply(int code, String msg, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("isTimerClose", false);
        reply.put("result", result);
        return reply;
    }

    static final String DISAGREE_PAGE = "<h3>温馨提示</h3><p>您需要同意《用户协议》和《隐私政策》才能使用游戏服务。"
            + "如果您不同意，将无法进入游戏。</p>";

    static String terms(StandInServer server) {
        return "<h3>用户协议和隐私政策</h3><p>欢迎来到本游戏。请您阅读并同意<a href=\"" + server.baseUrl()
                + "/www/contract.html\">《用户协议》</a>和<a href=\"" + server.baseUrl()
                + "/www/privacy.html\">《隐私政策》</a>后开始游戏。</p>";
    }

    /** The pages arrive entity-escaped: the SDK turns them back into HTML with Html.fromHtml. */
    static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }
}
