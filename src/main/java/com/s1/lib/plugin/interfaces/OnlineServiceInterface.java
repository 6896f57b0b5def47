/*
 * Declares a plugin with one call, showOnlineService, which takes no arguments.
 */
package com.s1.lib.plugin.interfaces;

/**
 * 客服接口
 */
public interface OnlineServiceInterface extends PluginInterface {
    public void showOnlineService();
}
