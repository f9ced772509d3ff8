package com.DraleVik.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's pay endpoints, and the stand-in for billing (the real payment channel
 * can't be had and is not rebuilt): "sdk/pay/createOrder" makes an order for a user,
 * "sdk/pay/billing" answers whether an order is paid. Billing answers unpaid for every order;
 * only a test's own call to markPaid makes one paid. "sdk/device" keeps DataCollector's device data.
 */
public class PayRoutes {

    /** An order as the server keeps it. */
    public static class Order {
        public String orderId;
        public String uid;
        public String gameId;
        public String roleId;
        public String roleName;
        public String serverId;
        public String amount;
        public String productName;
        public volatile boolean paid;
    }

    /** orderId → order, in the order they were made. */
    public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** The device data DataCollector sent, one map a start. */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private int nextOrder = 1;

    public static PayRoutes of(JoyServer server) {
        return server.payRoutes;
    }

    /** The billing side reports the order paid: for tests only. */
    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    static PayRoutes register(JoyServer server) {
        PayRoutes pay = new PayRoutes();
        server.route("/sdk/pay/createOrder", params -> {
            JoyServer.User user = server.user(params);
            server.game(params.get("gameId"));
            Order order = new Order();
            synchronized (pay) {
                order.orderId = "JOY" + System.currentTimeMillis() + pay.nextOrder++;
            }
            order.uid = user.uid;
            order.gameId = params.get("gameId");
            order.roleId = params.get("roleId");
            order.roleName = params.get("roleName");
            order.serverId = params.get("serverId");
            order.amount = params.get("amount");
            order.productName = params.get("productName");
            pay.orders.put(order.orderId, order);
            server.log("order " + order.orderId + " uid " + user.uid + " amount " + order.amount + " " + order.productName);
            return JoyServer.ok(order.orderId);
        });
        server.route("/sdk/pay/billing", params -> {
            Order order = pay.orders.get(params.get("orderId"));
            if (order == null) {
                throw new JoyServer.Refusal("订单不存在");
            }
            return JoyServer.ok(order.paid);
        });
        server.route("/sdk/device", params -> {
            pay.devices.add(params);
            server.log("device " + params);
            return JoyServer.ok(null);
        });
        return pay;
    }
}
