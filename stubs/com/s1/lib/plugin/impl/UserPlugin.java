/*
 * Stand-in for the s1 SDK's "user" plugin (its sign-in server can't be had): a plain dialog asks for
 * an account name; OK signs that account in with a new session id, Cancel answers with no data.
 */
package com.s1.lib.plugin.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dornero.android.SkynetUser;
import com.s1.e.a.z;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.UserInterface;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in and account switch both show a dialog on the UI thread that cannot be cancelled. OK
 * builds a SkynetUser from the typed name (an empty name is accepted), a random UUID session id
 * and the skynet plugin's app key. It keeps that user for getSkynetUser and answers with those
 * fields plus params, in insertion order, wrapped in z. Cancel answers with an error and keeps any
 * earlier user. The callback must not be null.
 */
public class UserPlugin extends Plugin implements UserInterface {
    private SkynetUser user;

    @Override
    public PluginResult getSkynetUser() {
        if (user == null) {
            return new PluginResult(PluginResult.Status.ERROR, "no user signed in", null);
        }
        return new PluginResult(PluginResult.Status.OK, null, user);
    }

    @Override
    public void setCurrentActivity(Activity activity) {
        SdkContext.getInstance().setActivity(activity);
    }

    @Override
    public void showLoginView(Activity activity, String params, PluginResultHandler callback) {
        askAccount(activity, "Sign in", params, callback);
    }

    @Override
    public void switchAccount(Activity activity, String params, PluginResultHandler callback) {
        askAccount(activity, "Switch account", params, callback);
    }

    private void askAccount(final Activity activity, final String title, final String params,
            final PluginResultHandler callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText account = new EditText(activity);
                account.setHint("Account name");
                new AlertDialog.Builder(activity).setTitle(title).setView(account).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String gameId = ((SkynetPlugin)PluginManager.getInstance(null)
                                        .getPlugin("skynet")).appKey;
                                user = new SkynetUser(account.getText().toString(),
                                        UUID.randomUUID().toString(), gameId);
                                Map<String, String> values = new LinkedHashMap<String, String>();
                                values.put("open_id", user.openId);
                                values.put("session_id", user.sessionId);
                                values.put("game_id", user.gameId);
                                values.put("extra_info", params);
                                callback.onHandlePluginResult(
                                        new PluginResult(PluginResult.Status.OK, null, new z(values)));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onHandlePluginResult(
                                        new PluginResult(PluginResult.Status.ERROR, "canceled", null));
                            }
                        }).show();
            }
        });
    }
}
