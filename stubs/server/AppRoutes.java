// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonObject;

/**
 * 启动、登录、主页和微信回调的接口：支付结果查询（WXPayEntryActivity）。
 */
final class AppRoutes {

    private AppRoutes() {
    }

    static void register(StubServer server) {
        server.get("order/order/status", StubServer.USER, AppRoutes::orderStatus);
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
