/*
 * Checks what launching LuaHelper sets up: the first DsStateAPI and ServiceLauncher log lines
 * carry the consumer key and the channel, the key is stored in the "s1_sdk" preferences, and no
 * user is signed in yet.
 */
package com.synodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornero.android.Skynet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaHelperStartTest {

    @Test
    public void startingTheLauncherInitializesTheSdk() {
        LuaHelper activity = Game.start();

        // Index 0 is read because initApi must be the first DsStateAPI event logged after the
        // launch.
        assertEquals("initApi appKey=synodor_game channelId=official sdkVersion=stand-in-1.0",
                ShadowLog.getLogsForTag("DsStateAPI").get(0).msg);
        assertEquals("start key_consume_key=synodor_game key_channel_id=official",
                ShadowLog.getLogsForTag("ServiceLauncher").get(0).msg);
        assertEquals("synodor_game", activity.getSharedPreferences("s1_sdk", 0).getString("consumer_key", null));
        // No user exists until a sign-in dialog is answered, so getSkynetUser gives null right
        // after the launch.
        assertNull(Skynet.getSkynetUser());
    }
}
