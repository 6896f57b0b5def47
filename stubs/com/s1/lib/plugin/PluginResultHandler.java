/*
 * Stand-in for the s1 SDK's plugin callback (the vendor's jar is not served).
 */
package com.s1.lib.plugin;

public interface PluginResultHandler {
    public void onHandlePluginResult(PluginResult pr);
}
