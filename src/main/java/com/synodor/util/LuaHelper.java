/*
 * Game activity plus static helpers that Lua calls for device, storage and network facts and for a
 * shared loading dialog. onCreate stores this activity in a static slot here and in
 * LedouSdkHelper, then initializes the Skynet SDK. Every static helper reads that slot, so none
 * may run before onCreate. The dialog lives in one static field: showLoading creates it on the UI
 * thread only when none exists, and hideLoading cancels and clears it.
 */
package com.synodor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.synodor.thirdparty.LedouSdkHelper;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LuaHelper extends Cocos2dxActivity {

	/**
	 * Separate from LedouSdkHelper's dialog field; this one is touched only inside runOnUiThread
	 * Runnables.
	 */
	private static ProgressDialog progressDialog = null;
    public static boolean bTalkInDataWork = true;
	
	private static Cocos2dxActivity cocos2dxActivityIntance = null;

	// The game's consumer key and secret for the SDK
	private static final String SKYNET_KEY = "synodor_game";
	private static final String SKYNET_SECRET = "synodor_game_secret";

	/**
	 * The activity references are set first, so static helpers and LedouSdkHelper calls made after
	 * onCreate find a non-null activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCocos2dxActivityIntance(this);
		LedouSdkHelper.setCocos2dxActivityIntance(this);
		Skynet.initialize(this, new SkynetSettings(SKYNET_KEY, SKYNET_SECRET));
	}

	public static void setCocos2dxActivityIntance(
			Cocos2dxActivity cocos2dxActivity) {
		cocos2dxActivityIntance = cocos2dxActivity;
	}
    
   public static String getCurrentLanguageCountry(){
        return Locale.getDefault().getCountry();
    }

	public static String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) cocos2dxActivityIntance
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing service and a null id both yield "", so Lua always receives a string.
		String s = (tm == null) ? null : tm.getDeviceId();
		if (s == null) {
			return "";
		}
		return s;
	}

	public static String getCarrier() {
		TelephonyManager telephonyManager = (TelephonyManager) cocos2dxActivityIntance
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 * Expects JSON such as {"tips":"Saving"}; bad JSON or a missing "tips" key prints a trace and
	 * shows nothing. While a dialog is already up, new tips are ignored rather than replacing its
	 * message. The return value is always 0.
	 */
	protected static int showLoading(String msg) {
		JSONTokener jsonParser = new JSONTokener(msg);
		try {
			final JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			final String tips = jsonObject.getString("tips");
			cocos2dxActivityIntance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String tmp = tips;
					// An empty tips string falls back to the fixed default text on the next line.
					if(tips.length() == 0){
						tmp = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...";
					}
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(
								cocos2dxActivityIntance);
						progressDialog.setMessage(tmp);
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * The msg argument is ignored; the dismissal is posted to the UI thread, and with no dialog
	 * showing it does nothing.
	 */
	protected static int hideLoading(String msg) {
		cocos2dxActivityIntance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}
		});
		return 0;
	}

    /**
     * Only logs its arguments and sets bTalkInDataWork; nothing else is started here.
     */
    public static void talkInDataOnStart(String appId, String platformId){
        Log.d("TalkingDataCocos2dx", "talkInDataOnStart");
        Log.d("appId:", appId);
        Log.d("platformId:", platformId);
        
        bTalkInDataWork = true;
    }

	/**
	 * Builds one colon-separated string of Key=value pairs, such as
	 * "Android:DeviceId(IMEI)=...:...:VoiceMailNumber=...:", ending with the bare Build.MODEL.
	 * Null values appear as the text "null" through string concatenation.
	 */
	public static String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();

		TelephonyManager telephonyManager = (TelephonyManager) cocos2dxActivityIntance
				.getSystemService(Context.TELEPHONY_SERVICE);

		sb.append("Android:");

		// 唯一的用户ID
		sb.append("DeviceId(IMEI)=" + telephonyManager.getDeviceId());
		sb.append(":");
		// 手机的软件版本
		sb.append("DeviceSoftwareVersion="
				+ telephonyManager.getDeviceSoftwareVersion());
		sb.append(":");
		// 手机号码。
		sb.append("Line1Number=" + telephonyManager.getLine1Number());
		sb.append(":");
		sb.append("NetworkCountryIso=" + telephonyManager.getNetworkCountryIso());
		sb.append(":");
		sb.append("NetworkOperator=" + telephonyManager.getNetworkOperator());
		sb.append(":");
		sb.append("NetworkOperatorName="
				+ telephonyManager.getNetworkOperatorName());
		sb.append(":");
		sb.append("NetworkType=" + telephonyManager.getNetworkType());
		sb.append(":");
		sb.append("PhoneType=" + telephonyManager.getPhoneType());
		sb.append(":");
		sb.append("SimCountryIso=" + telephonyManager.getSimCountryIso());
		sb.append(":");
		sb.append("SimOperator=" + telephonyManager.getSimOperator());
		sb.append(":");
		sb.append("SimOperatorName=" + telephonyManager.getSimOperatorName());
		sb.append(":");
		sb.append("SimSerialNumber=" + telephonyManager.getSimSerialNumber());
		sb.append(":");
		sb.append("SimState=" + telephonyManager.getSimState());
		sb.append(":");
		sb.append("SubscriberId(IMSI)=" + telephonyManager.getSubscriberId());
		sb.append(":");
		sb.append("VoiceMailNumber=" + telephonyManager.getVoiceMailNumber());
		sb.append(":");
		sb.append(Build.MODEL); // 手机型号

		Log.i("info", sb.toString());
		return sb.toString();
	}

	public static long getStoreSize(String filePath) {
		Log.i("create stat ", filePath);
		StatFs sf = new StatFs(filePath);
		Log.i("store", filePath);
		// restat refreshes the statistics for the same path before they are read.
		sf.restat(filePath);
		long blockSize = sf.getBlockSize();
		Log.i("store block size", Long.toString(blockSize));
		long availCount = sf.getAvailableBlocks();
		// Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
		// give 4,096,000. Both factors are long, so large volumes do not overflow int.
		long size = availCount * blockSize;
		Log.i("store availableSpare size", Long.toString(size));
		return size;

	}

	/**
	 * Returns -1 when there is no active network or it reports not available, whatever its type.
	 */
	public static int getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager)cocos2dxActivityIntance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
        // 0 = wifi, 1 = other network, -1 = no network
        if (netInfo != null && netInfo.isAvailable())
        {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            }else{
                return 1;
            }
        }
        return -1;
	}
}
