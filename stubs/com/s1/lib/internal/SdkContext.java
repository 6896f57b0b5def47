/*
 * Stand-in for the s1 SDK's context (the vendor's jar is not served): the SDK's attributes, which
 * commit writes to SharedPreferences, the activity its pages open on, its version and the app's
 * channel id from the manifest's meta-data "s1_channel_id".
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class SdkContext {
    private static SdkContext sInstance;

    private final Context context;
    private final Map<String, String> attributes = new HashMap<String, String>();
    private Activity activity;

    private SdkContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SdkContext getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new SdkContext(context);
        }
        return sInstance;
    }

    public static SdkContext getInstance() {
        return sInstance;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("s1_sdk", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            editor.putString(attribute.getKey(), attribute.getValue());
        }
        editor.apply();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getSdkVersion() {
        return "stand-in-1.0";
    }

    public String getChannelId() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("s1_channel_id");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
