/*
 * Stand-in for the maker's pay server (a billing service: plain). It keeps the orders it is asked to create, in
 * memory, and answers from them; every order stays unpaid unless a test's own call sets it paid (setPaid).
 * - order/create and qrPay refuse an order without an amount or a game order number, and a game order
 *   number the app has used before; the forward page shows the player's own order again. order/create and the
 *   forward page also refuse a request not signed with its app's key (MD5 of the signed values in key order,
 *   then the key).
 * - the cashier page (order and forward pages): the order, its state in the first <section> (class
 *   "notice success" once paid), the app's bridge window.pay for Alipay and WeChat, WeChat's H5 pay (a link
 *   whose page sends the player on to weixin://, which WeChat's app would open), a "paid" link that
 *   redirects to /m/charge/ret?code=0 when the order is paid and code=1 when not, and back to the game.
 *   The bridge's pay parameters are meant to be RSA-signed with the maker's private key, which the stand-in
 *   does not have: it sends them unsigned (Base64), and the app refuses them.
 * - the app config's pay mode is 0 unless a test or a person sets another (setPayMode, /standin/payMode?mode=3);
 *   it asks real names before paying only while one sets that (setRealNameBeforePay,
 *   /standin/realNameBeforePay?required=true).
 * - a QR pay code counts as scanned once its page (the code's address) is opened; its poll answers paid
 *   once the order is.
 */
package standin.server;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class PayEndpoints {

    private static final class Order {
        long orderId;
        long userId;
        String appId;
        String appOrder;
        int amount;
        String roleName;
        long paidTime;
    }

    private static final Map<Long, Order> ORDERS = new LinkedHashMap<>();
    private static long lastOrderId = 100000;
    /** The pay mode the app config gives (0 cashier page after an order, 1 forward page, 3 QR pay). */
    static volatile int payMode;
    /** Whether the app config asks real names before paying, while logins go on without one. */
    static volatile boolean realNameBeforePay;

    private PayEndpoints() {
    }

    static void register(StandInServer server) {
        String base = server.baseUrl();
        UserApiEndpoints.route(server, "/m/newCharge/order/create", request -> {
            UserApiEndpoints.Account account = UserApiEndpoints.user(request);
            Object order = account == null ? UserApiEndpoints.reply(10004, "登录已失效，请重新登录", null)
                    : !signed(request, "bid", "versionCode", "deviceType", "systemType", "plugin", "sdkVersion")
                    ? UserApiEndpoints.reply(1, "签名错误", null) : order(request, account, false);
            return order instanceof Order ? UserApiEndpoints.ok(Map.of("orderId", ((Order) order).orderId)) : order;
        });
        UserApiEndpoints.route(server, "/m/newCharge/dut/evdavan", request -> {
            Order order = ORDERS.get(Long.valueOf(request.params.getOrDefault("orderId", "0")));
            UserApiEndpoints.Account account = UserApiEndpoints.user(request);
            return account == null ? TOKEN_INVALID_PAGE : order == null || order.userId != account.userId
                    ? FatigueEndpoints.page("收银台", "<section class=\"notice fail\">订单不存在</section>") : cashier(order);
        });
        UserApiEndpoints.route(server, "/m/charge/forward", request -> {
            UserApiEndpoints.Account account = UserApiEndpoints.user(request);
            Object order = account == null ? null : signed(request) ? order(request, account, true) : UserApiEndpoints.reply(1, "签名错误", null);
            return account == null ? TOKEN_INVALID_PAGE : order instanceof Order ? cashier((Order) order)
                    : FatigueEndpoints.page("收银台", "<section class=\"notice fail\">" + ((Map<?, ?>) order).get("message") + "</section>");
        });
        UserApiEndpoints.route(server, "/m/newCharge/order/result", request -> {
            long orderId = Long.parseLong(request.params.getOrDefault("orderId", "0"));
            return URI.create(base + "/m/charge/ret?orderId=" + orderId + "&code=" + (isPaid(orderId) ? 0 : 1));
        });
        UserApiEndpoints.route(server, "/m/newCharge/wxH5", request -> URI.create("weixin://wap/pay?prepayid=" + request.param("orderId")));
        UserApiEndpoints.route(server, "/m/charge/ret", request -> FatigueEndpoints.page("支付结果",
                "<section class=\"notice" + ("0".equals(request.param("code")) ? " success\">支付成功" : "\">订单未支付") + "</section>"));
        UserApiEndpoints.route(server, "/m/newCharge/order/report", request -> {
            Order order = ORDERS.get(Long.valueOf(request.params.getOrDefault("orderId", "0")));
            return order == null ? UserApiEndpoints.reply(1, "订单不存在", null)
                    : order.paidTime != 0 ? UserApiEndpoints.ok(null) : UserApiEndpoints.reply(1, "订单尚未支付", null);
        });
        UserApiEndpoints.route(server, "/m/newCharge/qrPay", request -> {
            UserApiEndpoints.Account account = UserApiEndpoints.user(request);
            Object order = account == null ? UserApiEndpoints.reply(10004, "登录已失效，请重新登录", null) : order(request, account, false);
            if (!(order instanceof Order)) {
                return order;
            }
            String value = base + "/m/newCharge/qrPay/page?orderId=" + ((Order) order).orderId;
            UserApiEndpoints.addQrCode(value, ((Order) order).orderId, request);
            return UserApiEndpoints.ok(Map.of("userName", account.userName, "qrCodeUrl", value));
        });
        UserApiEndpoints.route(server, "/m/newCharge/qrPay/page", request -> {
            Order order = ORDERS.get(Long.valueOf(request.params.getOrDefault("orderId", "0")));
            if (order == null) {
                return FatigueEndpoints.page("收银台", "<section class=\"notice fail\">订单不存在</section>");
            }
            UserApiEndpoints.scanQr(base + "/m/newCharge/qrPay/page?orderId=" + order.orderId, null);
            return cashier(order);
        });
        server.route("/standin/payMode", request -> {
            setPayMode(Integer.parseInt(request.param("mode")));
            return "pay mode: " + payMode;
        });
        server.route("/standin/realNameBeforePay", request -> {
            setRealNameBeforePay(Boolean.parseBoolean(request.param("required")));
            return "real names before paying: " + realNameBeforePay;
        });
    }

    /** Sets the pay mode that the app config gives from now on. */
    public static void setPayMode(int mode) {
        payMode = mode;
    }

    /** Sets whether the app config asks a real name before paying (logins are not asked for one), as a test does. */
    public static void setRealNameBeforePay(boolean required) {
        realNameBeforePay = required;
    }

    /** Sets an order paid, as only a test's own call may; false when the server holds no such order. */
    public static boolean setPaid(long orderId) {
        synchronized (UserApiEndpoints.class) {
            Order order = ORDERS.get(orderId);
            if (order == null) {
                return false;
            }
            order.paidTime = System.currentTimeMillis();
            UserApiEndpoints.message(UserApiEndpoints.account(order.userId), 2, "充值到账", "订单 " + orderId + " 已支付 " + order.amount);
            StandInServer.announce("order " + orderId + " set paid");
            return true;
        }
    }

    static boolean isPaid(long orderId) {
        Order order = ORDERS.get(orderId);
        return order != null && order.paidTime != 0;
    }

    static long paidTotal(long userId) {
        return ORDERS.values().stream().filter(o -> o.userId == userId && o.paidTime != 0).mapToLong(o -> o.amount).sum();
    }

    static long lastPaidTime(long userId) {
        return ORDERS.values().stream().filter(o -> o.userId == userId).mapToLong(o -> o.paidTime).max().orElse(0);
    }

    /** Whether the request is signed with its app's key: the MD5 of the other fields' values in key order, then the key. */
    private static boolean signed(StandInServer.Request request, String... unsigned) throws NoSuchAlgorithmException {
        StringBuilder values = new StringBuilder();
        new TreeMap<>(request.params).forEach((k, v) -> values.append(k.equals("sign") || Arrays.asList(unsigned).contains(k) ? "" : v));
        String key = UserApiEndpoints.appKey(request.param("appId"));
        return key != null && HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(
                (values + key).getBytes(StandardCharsets.UTF_8))).equals(request.param("sign"));
    }

    /** A new order from the request, or the refusal; with reuse the player's own order of that number is given again. */
    private static Object order(StandInServer.Request request, UserApiEndpoints.Account account, boolean reuse) {
        int amount;
        try {
            amount = Integer.parseInt(request.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String appOrder = request.param("appOrder");
        if (amount <= 0 || appOrder == null || appOrder.isEmpty()) {
            return UserApiEndpoints.reply(1, "订单金额或订单号无效", null);
        }
        for (Order order : ORDERS.values()) {
            if (order.appOrder.equals(appOrder) && order.appId.equals(request.param("appId"))) {
                return reuse && order.userId == account.userId ? order : UserApiEndpoints.reply(1, "订单号重复", null);
            }
        }
        Order order = new Order();
        order.orderId = ++lastOrderId;
        order.userId = account.userId;
        order.appId = String.valueOf(request.param("appId"));
        order.appOrder = appOrder;
        order.amount = amount;
        order.roleName = request.param("roleName");
        ORDERS.put(order.orderId, order);
        StandInServer.announce("order " + order.orderId + " (" + appOrder + ", " + amount + ") created, unpaid");
        return order;
    }

    private static String cashier(Order order) {
        String alipay = payParam("orderId=" + order.orderId + "&amount=" + order.amount, order);
        String weixin = payParam("appid=standin&partnerId=standin&prepayId=" + order.orderId + "&nonceStr=" + order.orderId
                + "&timeStamp=" + order.orderId + "&sign=standin&package=Sign=WXPay", order);
        boolean paid = order.paidTime != 0;
        return FatigueEndpoints.page("收银台", "<section class=\"notice" + (paid ? " success" : "") + "\">订单 " + order.orderId
                + "，金额 " + order.amount + "，角色 " + order.roleName + "：" + (paid ? "已支付" : "未支付") + "</section>"
                + "<p id=\"tip\"></p>"
                + "<p><a href=\"javascript:window.pay.callAlipayPlugin('" + alipay + "')\">支付宝支付</a></p>"
                + "<p><a href=\"javascript:window.pay.checkWXPayPluginStatus()\">微信支付</a></p>"
                + "<p><a href=\"/m/newCharge/wxH5?orderId=" + order.orderId + "\">微信H5支付</a></p>"
                + "<p><a href=\"/m/newCharge/order/result?orderId=" + order.orderId + "\">我已完成支付</a></p>"
                + "<p><a href=\"javascript:window.pay.callGoBack()\">返回游戏</a></p>"
                + "<script>function continuePay(){window.pay.callWeiXinPayPlugin('" + weixin + "');}"
                + "function cancelWxPay(){document.getElementById('tip').innerText='请安装新版微信后再支付';}</script>");
    }

    /** The bridge's pay parameter: the payload and the player's uid, unsigned (the maker's key is not here). */
    private static String payParam(String payload, Order order) {
        return Base64.getEncoder().encodeToString((payload + "&LH_UID=" + order.userId).getBytes(StandardCharsets.UTF_8));
    }

    private static final String TOKEN_INVALID_PAGE = FatigueEndpoints.page("收银台",
            "<section class=\"notice fail\">登录已失效，请重新登录</section><script>window.pay.callbackOnTokenInvalid();</script>");
}
