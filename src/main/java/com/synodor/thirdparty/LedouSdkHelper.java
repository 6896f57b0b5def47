/*
 * Bridges Lua requests for login and payment to the Skynet SDK and reports the outcomes back to
 * Lua. Each entry point parses a JSON string on the UI thread and stores its "callback" id in the
 * shared m_callbackHandler. It then opens an SDK screen whose listener builds a string list and
 * passes it to callToLua, which replays it on the GL thread through LuaJavaBridge.
 * setCocos2dxActivityIntance must run before either entry point, because every step dereferences
 * the stored activity.
 */
package com.synodor.thirdparty;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.synodor.util.LuaJavaBridge;
import com.dornero.android.Skynet;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LedouSdkHelper {
	private static Cocos2dxActivity cocos2dxActivityIntance = null;
	private static ProgressDialog progressDialog = null;
	
	/**
	 * One Lua function id shared by login and payment; each new request overwrites it, so an
	 * answer goes to whichever request stored its id last.
	 */
	private static int m_callbackHandler = 0;

	/**
	 * Hops to the GL thread, where LuaJavaBridge drives the engine's Lua state; args is read later
	 * inside the Runnable, so callers build a fresh list each time.
	 */
	private static void callToLua(final List<String> args) {
		cocos2dxActivityIntance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LuaJavaBridge.callLuaFunctionWithStringArgs(m_callbackHandler, args);
			}
		});
	}

	/**
	 * Returns 0 at once; the outcome arrives later as ["cancel"] or ["done", openId, sessionId,
	 * gameId]. If the JSON fails to parse, the stack trace is printed and Lua is never called
	 * back.
	 */
	public static int doSdkLogin(final String jsonStr) {
		cocos2dxActivityIntance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				try {
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					m_callbackHandler = jsonObject.getInt("callback");
					showLoading();
					
					Skynet.showLoginView(cocos2dxActivityIntance, "testExtraInfo", new Skynet.LoginListener() {
						@Override
						public void onLoginCanceled() {
							hideLoading();
							List<String> r = new ArrayList<String>();
							r.add("cancel");
							callToLua(r);
						}
						
						@Override
						public void onUserLoggedIn(Bundle data) {
							
							String openId = data.getString("open_id");
							String sessionId = data.getString("session_id");
							String gameId = data.getString("game_id");
							
							hideLoading();
							List<String> r = new ArrayList<String>();
							r.add("done");
							r.add(openId);
							r.add(sessionId);
							r.add(gameId);
							callToLua(r);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return 0;
	}

	public static int doSdkPay(final String jsonStr) {
		cocos2dxActivityIntance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				try {
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					String productId = jsonObject.getString("productId");
					String extraInfo = jsonObject.getString("extraInfo");
					String serverId = jsonObject.getString("serverId");
					String desc = jsonObject.getString("desc");
					float rmb = jsonObject.getInt("rmb");
					m_callbackHandler = jsonObject.getInt("callback");
                    
                    Skynet.setCharegeOnce(true);
					Skynet.showChargePage(rmb, desc, extraInfo, serverId, new Skynet.ChargeCallback() {
						@Override
						public void onOrderCreated(String orderId, String payCode, String extraInfo) {}
						@Override
						public void onChargePageFinished() {
							List<String> r = new ArrayList<String>();
							// Sent from onChargePageFinished with an empty second string;
							// onOrderCreated reports nothing to Lua.
							r.add("pay_success");
							r.add("");
							callToLua(r);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return 0;
	}

	public static void setCocos2dxActivityIntance(
			Cocos2dxActivity cocos2dxActivity) {
		cocos2dxActivityIntance = cocos2dxActivity;
	}

	/**
	 * Replaces the progressDialog reference with a new spinner that the user cannot cancel;
	 * doSdkLogin calls it inside runOnUiThread.
	 */
	protected static void showLoading() {
		progressDialog = new ProgressDialog(cocos2dxActivityIntance);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected static void showLoading(String msg) {
		progressDialog = new ProgressDialog(cocos2dxActivityIntance);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The null check makes repeated calls harmless, and clearing the field lets a later
	 * showLoading start fresh.
	 */
	protected static void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	public static boolean isAppForeground = true;
}
