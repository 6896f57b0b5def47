/*
 * Stand-in for the DsState analytics SDK (not rebuilt): each event is logged under the tag
 * "DsStateAPI" instead of being sent.
 */
package com.dsstate.track;

import android.content.Context;
import android.util.Log;

public class DsStateAPI {
    private static final String TAG = "DsStateAPI";

    public static void initApi(Context context, String appKey, String channelId, String sdkVersion) {
        Log.i(TAG, "initApi appKey=" + appKey + " channelId=" + channelId + " sdkVersion=" + sdkVersion);
    }

    public static void onExitEvent(Context context) {
        Log.i(TAG, "onExitEvent " + context.getPackageName());
    }
}
