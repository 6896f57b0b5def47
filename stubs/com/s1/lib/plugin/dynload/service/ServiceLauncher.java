/*
 * Stand-in for the s1 SDK's background service launcher (the vendor's jar is not served): it logs
 * the consumer key and channel id the service is started with, under the tag "ServiceLauncher".
 */
package com.s1.lib.plugin.dynload.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class ServiceLauncher {

    public static void start(Context context, Bundle extra) {
        Log.i("ServiceLauncher", "start key_consume_key=" + extra.getString("key_consume_key")
                + " key_channel_id=" + extra.getString("key_channel_id"));
    }
}
