/*
 * Declares a plugin that looks up orders by their ids and answers through a PluginResultHandler.
 */
package com.s1.lib.plugin.interfaces;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * 订单查询接口
 */
public interface PaymentFrameworkInterface extends PluginInterface {
    public void requestOrder(PluginResultHandler callback, String... orderIds);
}
