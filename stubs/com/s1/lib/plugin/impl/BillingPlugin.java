/*
 * Stand-in for the s1 SDK's "charge" and "payment" plugins (billing; its server can't be had):
 * one order book. A charge opens an order with a new id and answers unpaid (order status 2)
 * unless a test's own call of setPaying(true) makes it pay (status 1). requestOrder reports
 * each order's status from the book, 3 for an unknown id.
 */
package com.s1.lib.plugin.impl;

import com.s1.e.a.z;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.ChargeFrameInterface;
import com.s1.lib.plugin.interfaces.PaymentFrameworkInterface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPlugin extends Plugin implements ChargeFrameInterface, PaymentFrameworkInterface {
    private final Map<String, Integer> orders = new LinkedHashMap<String, Integer>();
    private boolean paying;
    public boolean chargeOnce;

    /** Only a test's own call may set this stand-in to pay. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public void showChargeView(float price, String payId, String cpId, String payCodes,
            PluginResultHandler callback) {
        showChargeView(payId, cpId, callback);
    }

    @Override
    public void showChargeView(String extraInfo, String serverId, PluginResultHandler callback) {
        String orderId = "order-" + (orders.size() + 1);
        if (!paying) {
            orders.put(orderId, 2);
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "unpaid", null));
            return;
        }
        orders.put(orderId, 1);
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("extra_info", extraInfo);
        values.put("order_id", orderId);
        values.put("server_id", serverId);
        callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, null, new z(values)));
    }

    @Override
    public void setCharegeOnce(boolean taskOnce) {
        chargeOnce = taskOnce;
    }

    @Override
    public void requestOrder(PluginResultHandler callback, String... orderIds) {
        if (orderIds.length == 0) {
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "no order ids", null));
            return;
        }
        JSONArray result = new JSONArray();
        try {
            for (String orderId : orderIds) {
                Integer status = orders.get(orderId);
                result.put(new JSONObject().put("order_id", orderId).put("status", status == null ? 3 : status));
            }
            String message = new JSONObject().put("result", result).toString();
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, message, null));
        } catch (JSONException e) {
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage(), null));
        }
    }
}
