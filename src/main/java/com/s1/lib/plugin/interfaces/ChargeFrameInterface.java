/*
 * Declares a plugin's charge page, which opens with a price and pay codes or with extra info and a
 * server id, and answers a PluginResultHandler.
 */
package com.s1.lib.plugin.interfaces;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * 计费框架接口
 */
public interface ChargeFrameInterface extends PluginInterface {
    public void showChargeView(float price, String payId, String cpId, String payCodes,
            PluginResultHandler callback);

    public void showChargeView(String extraInfo, String serverId, PluginResultHandler callback);

    public void setCharegeOnce(boolean taskOnce);
}
