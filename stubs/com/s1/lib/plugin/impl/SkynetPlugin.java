/*
 * Stand-in for the s1 SDK's "skynet" plugin (its server can't be had): initialize keeps the app key
 * and answers OK to a handler when one is given.
 */
package com.s1.lib.plugin.impl;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Keeps only the app key, which UserPlugin reads as the game id; activity, appSecret and debug are
 * ignored.
 */
public class SkynetPlugin extends Plugin {
    String appKey;

    public void initialize(Activity activity, String appKey, String appSecret,
            PluginResultHandler handler, boolean debug) {
        this.appKey = appKey;
        if (handler != null) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, null, null));
        }
    }
}
