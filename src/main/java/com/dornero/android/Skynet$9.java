package com.dornero.android;

import com.s1.e.a.z;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.ChargeFrameInterface;

// 支付
final class Skynet$9 implements Runnable {
    private final String extraInfo;
    private final Skynet.ChargeCallback cb;
    private final String serverId;

    /**
     * The second and third arguments are kept as they are and forwarded unchanged to
     * showChargeView.
     */
    Skynet$9(final Skynet.ChargeCallback cb, String extraInfo, String serverId) {
        this.cb = cb;
        this.extraInfo = extraInfo;
        this.serverId = serverId;
    }

    @Override
    public void run() {
        // OK leads to onOrderCreated; every other status leads to onChargePageFinished. A null cb
        // skips both.
        PluginResultHandler callback = new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult pr) {
                if (pr.getStatus() == PluginResult.Status.OK) {

                    z resultData = (z)pr.getData();
                    String extraInfo = resultData.a("extra_info").b();
                    String orderId = resultData.a("order_id").b();
                    String payCode = resultData.a("server_id").b();
                    if (cb != null) {
                        cb.onOrderCreated(orderId, payCode, extraInfo);
                    }

                } else {

                    if (cb != null) {
                        cb.onChargePageFinished();
                    }

                }
            }
        };
        PluginManager pm = PluginManager.getInstance(null);
        ChargeFrameInterface user = (ChargeFrameInterface)pm.getPlugin("charge");
        // This overload takes only two strings: no price and no pay codes.
        user.showChargeView(extraInfo, serverId, callback);
    }
}
