/*
 * Stand-in for the s1 SDK's settings (the vendor's jar is not served): LOG_MODE is on when the
 * app is debuggable.
 */
package com.s1.lib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Config {
    public static boolean LOG_MODE;

    private static Config sInstance;

    public static Config getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Config();
        }
        LOG_MODE = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return sInstance;
    }
}
