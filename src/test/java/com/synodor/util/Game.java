package com.synodor.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game as its launcher does and runs the SDK's api thread and the UI thread. */
public class Game {

    public static LuaHelper start() {
        LuaHelper activity = Robolectric.setupActivity(LuaHelper.class);
        settle();
        return activity;
    }

    /** Runs what is queued on every looper (the api thread's, then the main one) until all are idle. */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
