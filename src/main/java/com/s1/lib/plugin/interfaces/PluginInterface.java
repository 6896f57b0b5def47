package com.s1.lib.plugin.interfaces;

/**
 * 插件接口
 */
public interface PluginInterface {
}
