/*
 * Stand-in for the s1 SDK's plugin manager (the vendor's jar is not served): getInstance(context)
 * makes the one manager and its plugins, getInstance(null) gives the one made last.
 */
package com.s1.lib.plugin;

import android.content.Context;

import com.s1.lib.plugin.impl.BillingPlugin;
import com.s1.lib.plugin.impl.FloatViewPlugin;
import com.s1.lib.plugin.impl.OnlineServicePlugin;
import com.s1.lib.plugin.impl.SkynetPlugin;
import com.s1.lib.plugin.impl.UserPlugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static PluginManager sInstance;

    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

    private PluginManager() {
        BillingPlugin billing = new BillingPlugin();
        plugins.put("skynet", new SkynetPlugin());
        plugins.put("user", new UserPlugin());
        plugins.put("charge", billing);
        plugins.put("payment", billing);
        plugins.put("float_view", new FloatViewPlugin());
        plugins.put("online_service", new OnlineServicePlugin());
    }

    public static PluginManager getInstance(Context context) {
        if (context != null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public boolean isReady() {
        return !plugins.isEmpty();
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }
}
