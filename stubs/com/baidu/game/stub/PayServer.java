/*
 * Stand-in for the game platform's payment server, which is not available here. A plain JDK
 * HttpServer on 127.0.0.1 and a free port: it answers the pay actions the SDK's pay tasks send
 * (the passport envelope posted to /pay: ActionID, AppID, Params with user, order and params;
 * reply ResultCode, ResultMsg, Data) from orders it keeps in memory. It takes no money: every
 * order stays unpaid, and only a test may mark one paid (markPaid) or give an account a balance
 * (setBalance). Point the SDK at it with -Dbdgame.pay.url=<getUrl()>.
 */
package com.baidu.game.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayServer extends JsonServer {
    public static final int ERR_UNLOGIN = 36005;
    public static final int ERR_CHANNEL = 50001;
    public static final int ERR_ORDER_UNKNOWN = 50002;

    private static final String[][] CHANNELS = {{"alipay", "支付宝"}, {"wechat", "微信支付"}};

    private static class Order {
        String id;
        String uid;
        String serial;
        long totalPriceCent;
        String channel;
        volatile boolean paid;
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final Map<String, Long> balances = new ConcurrentHashMap<String, Long>();
    private long nextOrder = 1;

    public PayServer() {
        super("/pay");
    }

    /** For tests only: the id of the order placed for the game's order serial, or null. */
    public String orderIdOf(String cooperatorOrderSerial) {
        for (Order order : orders.values()) {
            if (order.serial.equals(cooperatorOrderSerial)) {
                return order.id;
            }
        }
        return null;
    }

    /** For tests only: marks a placed order paid, as a real channel's payment would. */
    public boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.paid = true;
        }
        return order != null;
    }

    /** For tests only: the balance the account of this uid holds. */
    public void setBalance(String uid, long balance) {
        balances.put(uid, balance);
    }

    @Override
    JsonObject respond(JsonObject request) {
        return answer(request.get("ActionID").getAsInt(), obj(request, "Params"));
    }

    private JsonObject answer(int action, JsonObject params) {
        if (action == 301) {
            String uid = str(params, "uid");
            if (uid == null) {
                return reply(ERR_UNLOGIN, "未登录", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("key", str(params, "key"));
            data.addProperty("balance", balances.getOrDefault(uid, 0L));
            JsonArray channels = new JsonArray();
            for (String[] channel : CHANNELS) {
                JsonObject item = new JsonObject();
                item.addProperty("id", channel[0]);
                item.addProperty("name", channel[1]);
                channels.add(item);
            }
            data.add("channels", channels);
            return reply(OK, "ok", data);
        }
        JsonObject user = obj(params, "user");
        String uid = str(user, "uid");
        if (uid == null || str(user, "accessToken") == null) {
            return reply(ERR_UNLOGIN, "未登录", null);
        }
        JsonObject orderJson = obj(params, "order");
        if (action == 302) {
            return placeOrder(uid, orderJson, str(obj(params, "params"), "channel"));
        }
        Order order = orders.get(String.valueOf(str(orderJson, "orderId")));
        if (order == null || !order.uid.equals(uid)) {
            return reply(ERR_ORDER_UNKNOWN, "订单不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.id);
        switch (action) {
            case 303:
                data.addProperty("totalPriceCent", order.totalPriceCent);
                data.addProperty("channel", order.channel);
                data.addProperty("status", order.paid ? 1 : 0);
                break;
            case 304:
                data.addProperty("jobId", "J" + order.id);
                data.addProperty("state", order.paid ? 1 : 0);
                break;
            case 305:
                data.addProperty("status", order.paid ? 1 : 0);
                break;
            default:
                return reply(ERR_REQUEST, "unknown action " + action, null);
        }
        return reply(OK, "ok", data);
    }

    private synchronized JsonObject placeOrder(String uid, JsonObject orderJson, String channel) {
        JsonObject info = obj(orderJson, "info");
        String serial = str(info, "cooperatorOrderSerial");
        if (serial == null || !info.has("totalPriceCent")) {
            return reply(ERR_REQUEST, "订单信息不全", null);
        }
        boolean known = false;
        for (String[] item : CHANNELS) {
            known |= item[0].equals(channel);
        }
        if (!known) {
            return reply(ERR_CHANNEL, "支付渠道无效", null);
        }
        Order order = new Order();
        order.id = String.format("BD%08d", nextOrder++);
        order.uid = uid;
        order.serial = serial;
        order.totalPriceCent = info.get("totalPriceCent").getAsLong();
        order.channel = channel;
        orders.put(order.id, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.id);
        data.addProperty("status", 0);
        return reply(OK, "ok", data);
    }

    private static JsonObject obj(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    public static void main(String[] args) throws Exception {
        PayServer server = new PayServer();
        System.out.println("payment stand-in at " + server.start());
        System.out.println("run the SDK with -Dbdgame.pay.url=" + server.getUrl());
        Thread.currentThread().join();
    }
}
