/*
 * Stand-in for the s1 SDK's "float_view" plugin (the floating icon): show adds a small solid
 * placeholder with a word, tagged "float_view", to the activity's window; hide removes it.
 */
package com.s1.lib.plugin.impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.FloatViewInterface;

public class FloatViewPlugin extends Plugin implements FloatViewInterface {
    private TextView icon;

    @Override
    public void show(final Activity activity, boolean canScroll) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (icon != null) {
                    return;
                }
                icon = new TextView(activity);
                icon.setTag("float_view");
                icon.setText("SDK");
                icon.setTextColor(Color.WHITE);
                icon.setBackgroundColor(Color.rgb(0, 90, 200));
                activity.addContentView(icon, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    @Override
    public void hide(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (icon != null) {
                    ((ViewGroup)icon.getParent()).removeView(icon);
                    icon = null;
                }
            }
        });
    }
}
