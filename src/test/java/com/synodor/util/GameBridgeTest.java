/*
 * Tests the Lua-facing static helpers of LuaHelper, LedouSdkHelper and LuaJavaBridge against the
 * shared Lua state. A callback is checked by first registering a Lua function in the registry
 * under a numeric id. The id is then passed in the JSON or the bridge call, and the test asserts
 * the arguments the function stored in the global got. Device, storage and network answers are set
 * through Robolectric shadows before each helper is called.
 */
package com.synodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dornero.android.Skynet;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.impl.BillingPlugin;
import com.synodor.thirdparty.LedouSdkHelper;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * This is the one state that all tests share, so globals such as got and traced persist from
     * test to test unless they are reset.
     */
    private final LuaState lua = LuaStateFactory.getCocos2dxLuaState();
    private LuaHelper activity;

    @Before
    public void start() {
        activity = Game.start();
    }

    /** Retains a Lua function under id, as the engine's bridge does; the function keeps its arguments in got. */
    private void retain(int id, int count, String body) {
        // lua_bridge_function_id maps the function to its id, and lua_bridge_function_id_retain
        // maps the id to a count. The test of retained functions shows each call uses up one
        // count. The "or {}" keeps the tables that earlier tests filled. body runs after got is
        // set, and LdoString gives 0 on success.
        assertEquals(0, lua.LdoString("got = nil\nlocal f = function(...) got = {...} " + body + " end\n"
                + "local registry = debug.getregistry()\n"
                + "registry.lua_bridge_function_id = registry.lua_bridge_function_id or {}\n"
                + "registry.lua_bridge_function_id_retain = registry.lua_bridge_function_id_retain or {}\n"
                + "registry.lua_bridge_function_id[f] = " + id + "\n"
                + "registry.lua_bridge_function_id_retain[" + id + "] = " + count));
    }

    /** Asserts the Lua function got these arguments, joined by '|', or was not called (null). */
    private void assertLuaGot(String arguments) {
        // table.concat of an empty table is "", so "" matches a call with no arguments. arguments
        // goes into a single-quoted Lua string as is, so it must not contain a single quote.
        String check = arguments == null ? "got == nil" : "table.concat(got, '|') == '" + arguments + "'";
        assertEquals(0, lua.LdoString("assert(" + check + ")"));
    }

    @Test
    public void doSdkLoginSendsTheSignedInUserToLua() {
        retain(7, 1, "");
        LedouSdkHelper.doSdkLogin("{\"callback\": 7}");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is already showing before settle, so doSdkLogin shows it on the
        // calling thread.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        Game.settle();
        Game.answerSignIn("alice");

        assertFalse(loading.isShowing());
        // The function gets "done", then the open id, session id and game id as separate
        // arguments.
        assertLuaGot("done|alice|" + Skynet.getSkynetUser().sessionId + "|synodor_game");
    }

    @Test
    public void doSdkLoginCancelAndMalformedJson() {
        retain(8, 1, "");
        LedouSdkHelper.doSdkLogin("{\"callback\": 8}");
        Game.settle();
        Game.answerSignIn(null);
        assertLuaGot("cancel");

        retain(9, 1, "");
        // The reset makes the next check see only a dialog that the malformed call itself opened.
        ShadowDialog.reset();
        // The malformed JSON "{" must neither show a loading dialog nor call the function retained
        // under 9.
        LedouSdkHelper.doSdkLogin("{");
        Game.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertLuaGot(null);
    }

    @Test
    public void doSdkPayChargesOnceAndSendsPaySuccess() {
        retain(10, 1, "");
        LedouSdkHelper.doSdkPay("{\"productId\": \"p1\", \"extraInfo\": \"e1\", \"serverId\": \"s1\","
                + " \"desc\": \"gems\", \"rmb\": 6, \"callback\": 10}");
        Game.settle();
        assertTrue(((BillingPlugin)PluginManager.getInstance(null).getPlugin("charge")).chargeOnce);
        // "pay_success|" means two arguments: "pay_success" and an empty string.
        assertLuaGot("pay_success|");
    }

    @Test
    public void showLoadingShowsTheTipsAndHideLoadingDismisses() {
        LuaHelper.showLoading("{\"tips\": \"Loading map\"}");
        ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
        // The tips value from the JSON becomes the dialog's message.
        assertEquals("Loading map", shadowOf(dialog).getMessage());
        LuaHelper.hideLoading("");
        assertFalse(dialog.isShowing());

        LuaHelper.showLoading("{\"tips\": \"\"}");
        dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
        // Empty tips give a fixed message instead, compared here by its exact characters.
        assertEquals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...",
                shadowOf(dialog).getMessage());
        LuaHelper.hideLoading("");
    }

    @Test
    public void phoneIdentityComesFromTelephonyManager() {
        TelephonyManager phone = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A device id that was never set gives "".
        assertEquals("", LuaHelper.getDeviceID());
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSubscriberId("460001234567890");

        assertEquals("356938035643809", LuaHelper.getDeviceID());
        assertEquals("460001234567890", LuaHelper.getCarrier());
        String info = LuaHelper.getDeviceInfo();
        // info is passed as the assert message so that a failure prints the whole string. The IMEI
        // part must lead the string, and the IMSI part must appear later with colons on both
        // sides.
        assertTrue(info, info.startsWith("Android:DeviceId(IMEI)=356938035643809:"));
        assertTrue(info, info.contains(":SubscriberId(IMSI)=460001234567890:"));
    }

    @Test
    public void languageStorageAndTalkingData() {
        Locale locale = Locale.getDefault();
        // The old default locale is put back right after, so later tests keep it. Locale.CHINA
        // gives the country code "CN".
        Locale.setDefault(Locale.CHINA);
        assertEquals("CN", LuaHelper.getCurrentLanguageCountry());
        Locale.setDefault(locale);

        ShadowStatFs.registerStats("/sdcard", 100, 20, 10);
        // The stats are 100 blocks in total, 20 free and 10 available. The expected value uses the
        // 10 available blocks, so getStoreSize reports available bytes, not free bytes.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, LuaHelper.getStoreSize("/sdcard"));

        // The flag is cleared first so that the assert below proves talkInDataOnStart set it.
        LuaHelper.bTalkInDataWork = false;
        LuaHelper.talkInDataOnStart("app-1", "platform-2");
        assertTrue(LuaHelper.bTalkInDataWork);
        assertEquals("app-1", ShadowLog.getLogsForTag("appId:").get(0).msg);
        assertEquals("platform-2", ShadowLog.getLogsForTag("platformId:").get(0).msg);
    }

    @Test
    public void networkInfoTellsWifiOtherAndNone() {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wifi gives 0, a mobile network gives 1, and no active network gives -1.
        assertEquals(0, LuaHelper.getNetworkInfo());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, LuaHelper.getNetworkInfo());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, LuaHelper.getNetworkInfo());
    }

    @Test
    public void bridgeCallsTheRetainedFunctionUntilItsLastRelease() {
        // The stack height is recorded first so the test can check that the three calls leave
        // nothing on the Lua stack.
        int top = lua.getTop();
        retain(11, 3, "");
        LuaJavaBridge.callLuaFunctionWithString(11, "a");
        assertLuaGot("a");
        LuaJavaBridge.callLuaFunctionWithStringArgs(11, Arrays.asList("b", "c"));
        assertLuaGot("b|c");
        LuaJavaBridge.callLuaFunction(11);
        assertLuaGot("");
        assertEquals(top, lua.getTop());

        // After three calls the count of 3 is used up, so a fourth call must not reach the
        // function; got is cleared first to show this.
        assertEquals(0, lua.LdoString("got = nil"));
        LuaJavaBridge.callLuaFunctionWithString(11, "d");
        assertLuaGot(null);
    }

    @Test
    public void bridgeHandsALuaErrorToTheTraceback() {
        // The bridge hands a Lua error's message to the global __G__TRACKBACK__. This handler
        // keeps it in traced, and the test clears the handler afterwards.
        assertEquals(0, lua.LdoString("__G__TRACKBACK__ = function(message) traced = message end"));
        retain(12, 1, "error('boom')");
        int top = lua.getTop();
        LuaJavaBridge.callLuaFunctionWithString(12, "a");
        // The stack must be as high as before the call, even though the call failed.
        assertEquals(top, lua.getTop());
        assertEquals(0, lua.LdoString("__G__TRACKBACK__ = nil; assert(traced:find('boom'))"));
    }
}
