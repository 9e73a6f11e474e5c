// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 启动、登录、主页和微信回调的接口：支付结果查询（WXPayEntryActivity）和意见反馈（FeedbackActivity）。
 */
final class AppRoutes {

    private AppRoutes() {
    }

    static void register(StubServer server) {
        server.get("order/order/status", StubServer.USER, AppRoutes::orderStatus);
        server.post("open/sys/feedback", StubServer.USER, AppRoutes::feedback);
    }

    /** 意见反馈：data = {"sysFeedback": 反馈的 JSON 文本}，解开后记在当前用户名下。 */
    private static Object feedback(Request r) {
        JsonElement feedback = Request.json(Store.str(r.dataObject(), "sysFeedback"));
        if (feedback == null || !feedback.isJsonObject()) {
            throw new StubServer.Fail("缺少 sysFeedback");
        }
        JsonObject row = feedback.getAsJsonObject();
        row.add("userId", r.user.get("id"));
        return r.store.insert("feedbacks", row);
    }

    /**
     * 订单支付状态：data = {"orderSn":...}。找当前用户的这笔订单，记下查询时间，答 {orderSn, status}。
     * The order is "unpaid" unless a test's own call has set its status to "paid" in the store.
     */
    private static Object orderStatus(Request r) {
        String orderSn = Store.str(r.dataObject(), "orderSn");
        if (orderSn == null || orderSn.isEmpty()) {
            throw new StubServer.Fail("缺少 orderSn");
        }
        JsonObject order = null;
        for (JsonObject row : r.store.where("orders", "orderSn", orderSn)) {
            if (Store.str(row, "userId").equals(Store.str(r.user, "id"))) {
                order = row;
            }
        }
        if (order == null) {
            throw new StubServer.Fail("订单不存在");
        }
        order.addProperty("statusCheckTime", System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("orderSn", orderSn);
        data.addProperty("status", "paid".equals(Store.str(order, "status")) ? "paid" : "unpaid");
        return data;
    }
}
