/*
 * Declares a plugin's user calls: getSkynetUser answers at once with a PluginResult, while
 * showLoginView and switchAccount open on an activity and answer through a callback.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * 用户接口
 */
public interface UserInterface extends PluginInterface {
    public PluginResult getSkynetUser();

    public void setCurrentActivity(Activity activity);

    public void showLoginView(Activity activity, String params, PluginResultHandler callback);

    public void switchAccount(Activity activity, String params, PluginResultHandler callback);
}
