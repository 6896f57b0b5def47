/*
 * Starts the game and prints its component, the SDK's channel id and version, the DsStateAPI and
 * ServiceLauncher log lines, and whether a user is signed in. It asserts nothing, so it fails only
 * if the launch or one of these reads throws.
 */
package com.synodor.util;

import com.dornero.android.Skynet;
import com.s1.lib.internal.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game under Robolectric and prints what started: mvn -q test -Dtest=StartGame */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        LuaHelper activity = Game.start();
        System.out.println("Started " + activity.getComponentName().flattenToShortString());
        // The no-argument getInstance returns the SdkContext made during the launch, so this line
        // depends on Game.start having run first.
        System.out.println("SDK channel id: " + SdkContext.getInstance().getChannelId()
                + ", SDK version: " + SdkContext.getInstance().getSdkVersion());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the two tags that the SDK start-up writes are printed; other log lines are left
            // out.
            if (item.tag.equals("DsStateAPI") || item.tag.equals("ServiceLauncher")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println(Skynet.getSkynetUser() == null ? "No user signed in yet" : "A user is signed in");
    }
}
