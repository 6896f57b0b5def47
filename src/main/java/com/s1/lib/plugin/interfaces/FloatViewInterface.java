/*
 * Declares a plugin that shows a view on a given activity and hides it again.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

/**
 * 浮标接口
 */
public interface FloatViewInterface extends PluginInterface {
    public void show(Activity activity, boolean canScroll);

    public void hide(Activity activity);
}
