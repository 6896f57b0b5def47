/*
 * Test helpers that start the launcher and run the SDK's queued work. Work hops between the api
 * thread's looper and the main looper, so tests call settle after every SDK call and before any
 * assert. answerSignIn clicks through the latest dialog and then settles again, so listener
 * callbacks have run when it returns.
 */
package com.synodor.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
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
        // A task run on one looper may post to another. Three rounds cover work that hops back and
        // forth a few times; a longer chain would stay queued.
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is skipped here so that, in each round, it runs after the api
                // thread's work.
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the SDK's sign-in dialog: OK with the account, or Cancel when the account is null. */
    public static void answerSignIn(String account) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (account == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText)shadowOf(dialog).getView()).setText(account);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Clicking only queues the SDK's answer, so settle runs it through to the listener.
        settle();
    }
}
