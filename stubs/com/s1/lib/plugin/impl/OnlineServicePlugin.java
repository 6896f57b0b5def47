/*
 * Stand-in for the s1 SDK's "online_service" plugin (its customer service can't be had): a plain
 * dialog on the SDK's current activity.
 */
package com.s1.lib.plugin.impl;

import android.app.Activity;
import android.app.AlertDialog;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.OnlineServiceInterface;

/**
 * Shows one fixed, OK-only dialog on the UI thread of the activity that SdkContext holds, and
 * reports nothing back.
 */
public class OnlineServicePlugin extends Plugin implements OnlineServiceInterface {

    @Override
    public void showOnlineService() {
        final Activity activity = SdkContext.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle("Customer service")
                        .setMessage("Customer service is not available in this build.")
                        .setPositiveButton("OK", null).show();
            }
        });
    }
}
