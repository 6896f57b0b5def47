/*
 * A static entry point that sends SDK calls to named plugins on one background thread and turns
 * their results into typed callbacks. initialize creates a single HandlerThread, stores its
 * Handler in sApiHandler, and posts a setup Runnable. Most later public methods first call
 * checkInit and then post their own Runnable to that handler. Because the handler runs work in
 * posting order, setup always runs before any later posted call. getSkynetUser and exit instead
 * run at once on the caller's thread, and getSkynetUser returns null until setup has set
 * sHasInitializingDone.
 */
package com.dornero.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.dsstate.track.DsStateAPI;
import com.s1.e.a.w;
import com.s1.e.a.z;
import com.s1.lib.config.Config;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.dynload.service.ServiceLauncher;
import com.s1.lib.plugin.interfaces.ChargeFrameInterface;
import com.s1.lib.plugin.interfaces.FloatViewInterface;
import com.s1.lib.plugin.interfaces.OnlineServiceInterface;
import com.s1.lib.plugin.interfaces.PaymentFrameworkInterface;
import com.s1.lib.plugin.interfaces.UserInterface;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Skynet {

    /**
     * The Bundle passed to onUserLoggedIn is built from whatever entries the user plugin returns,
     * so the EXTRAS_* keys are present only when the plugin supplies entries with those names.
     */
    public interface LoginListener {
        public static final String EXTRAS_SESSION_ID = "session_id";
        public static final String EXTRAS_OPEN_ID = "open_id";
        public static final String EXTRAS_GAME_ID = "game_id";
        public static final String EXTRAS_EXTRA_INFO = "extra_info";

        public void onLoginCanceled();

        public void onUserLoggedIn(Bundle extras);
    }

    /**
     * Built by requestOrder, one instance per element of the result array in the payment plugin's
     * reply.
     */
    public static class OrderInfo {

        /**
         * requestOrder maps a status number of 1 to OK and 2 to WAITING; every other number, such
         * as 0 or 3, becomes FAILED.
         */
        public enum OrderStatus {
            OK, FAILED, WAITING
        }

        public String orderId;

        public OrderStatus status;
    }

    /**
     * onOrderCreated is called when the charge plugin reports OK; onChargePageFinished is called
     * for any other status.
     */
    public interface ChargeCallback {
        public void onOrderCreated(String orderId, String payCode, String extraInfo);

        public void onChargePageFinished();

    }

    public interface OrderCallback {

        public void onOrderStatusGot(ArrayList<OrderInfo> pays);

        public void onOrderStatusGotFailed(String errorMessage);

    }

    final static Handler sMainHandler;
    /**
     * Bound to the single "api_call_thread" looper; it stays null until initialize runs, and
     * checkInit relies on that.
     */
    static Handler sApiHandler;
    /**
     * Set on the api thread at the end of the setup Runnable; getSkynetUser reads it from the
     * caller's thread.
     */
    static boolean sHasInitializingDone;

    static {
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * This only proves that initialize was called, not that setup has finished; posted work is
     * still ordered after setup because it shares the same queue.
     */
    static void checkInit() {
        if (sApiHandler == null) {
            throw new IllegalStateException("please invoke Skynet.initialize() first");
        }
    }

    /**
     * Looks up the "skynet" plugin and invokes a method by name, matched by parameter types, with
     * args in the same order as those types.
     */
    static Object invokeSkynetPluginMethod(String name,
            Class<?>[] parameterTypes, Object[] args) {
        return PluginManager.getInstance(null).getPlugin("skynet").invoke(name, parameterTypes, args);
    }

    public static void initialize(final Activity activity,
            final SkynetSettings settings) {
        // The thread is created only on the first call; a repeated call reuses it but posts the
        // whole setup Runnable again.
        if (sApiHandler == null) {
            final HandlerThread apiThread = new HandlerThread("api_call_thread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            apiThread.start();
            sApiHandler = new Handler(apiThread.getLooper());
        }

        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setup order matters: config is loaded, the consumer key and secret are committed
                // to SdkContext, and PluginManager is first obtained with the activity. Later
                // calls use getInstance(null) and run only after this step.
                Config.getInstance(activity);

                SdkContext base = SdkContext.getInstance(activity);
                base.setAttribute("consumer_key", settings.key);
                base.setAttribute("consumer_secret", settings.secret);
                base.commit();
                base.setActivity(activity);

                PluginManager pm = PluginManager.getInstance(activity);

                // The exception is thrown on the api thread, not back to initialize's caller, and
                // sHasInitializingDone stays false, so getSkynetUser keeps returning null.
                if (!pm.isReady()) {
                    throw new RuntimeException("See logs above");
                }

                if (Config.LOG_MODE) {
                    Log.i("Skynet", "SDK_VERSION=" + SdkContext.getInstance().getSdkVersion());
                }

                // 获取须要的初始化信息
                String channelId = SdkContext.getInstance().getChannelId();

                // 初始化 DsStateAPI
                DsStateAPI.initApi(activity.getApplicationContext(), settings.key, channelId,
                        SdkContext.getInstance().getSdkVersion());
                // Init
                invokeSkynetPluginMethod(
                        "initialize",
                        new Class<?>[] { Activity.class, String.class, String.class, PluginResultHandler.class,
                                boolean.class },
                        new Object[] { activity, settings.key, settings.secret, null, false });

                // Start service
                Skynet.sHasInitializingDone = true;
                // Runs after the flag is already true, passing the consumer key and the channel id
                // read from SdkContext.
                startS1Service(activity, settings.key, channelId);
            }

        });
    }

    public static SkynetUser getSkynetUser() {
        checkInit();

        SkynetUser skUser = null;
        // Returns null while setup is still queued or running, even though checkInit has passed.
        if (!sHasInitializingDone) {
            return skUser;
        }
        PluginManager pm = PluginManager.getInstance(null);
        UserInterface user = (UserInterface)pm.getPlugin("user");
        PluginResult pr = user.getSkynetUser();
        // Any status other than OK leaves the result null.
        if (pr.getStatus() == PluginResult.Status.OK) {
            skUser = (SkynetUser)pr.getDataAs(SkynetUser.class);
        }

        return skUser;
    }

    /**
     * 显示浮标
     *
     * @param activity
     */
    private static void showFloatView(final Activity activity, final boolean canScroll) {
        // canScroll is passed straight through to the float_view plugin; the public overload
        // always passes true.
        checkInit();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                FloatViewInterface floatView = (FloatViewInterface)pm.getPlugin("float_view");
                floatView.show(activity, canScroll);
            }

        };
        sApiHandler.post(r);
    }

    public static void showFloatView(final Activity activity) {
        // Delegates with scrolling enabled.
        showFloatView(activity, true);
    }

    public static void hideFloatView(final Activity activity) {
        checkInit();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                FloatViewInterface floatView = (FloatViewInterface)pm.getPlugin("float_view");
                floatView.hide(activity);
            }
        };
        sApiHandler.post(r);
    }

    public static void exit(Activity activity) {
        // Runs synchronously without checkInit, so it can be called before initialize.
        DsStateAPI.onExitEvent(activity);
    }

    /**
     * 设置当前Activity
     *
     * @param activity
     */
    public static void setCurrentActivity(final Activity activity) {
        if (Config.LOG_MODE) {
            Log.d("Skynet", "setCurrentActivity invoke");
        }
        // Comes after the log line, so the log appears even when this call then throws for a
        // missing initialize.
        checkInit();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                UserInterface user = (UserInterface)pm.getPlugin("user");
                user.setCurrentActivity(activity);
            }
        };
        sApiHandler.post(r);
    }

    /**
     * 显示登录面板，用户完成登录操作后会被回调
     *
     * @param activity
     * @param params
     * @param listener
     */
    public static void showLoginView(final Activity activity, final String params,
            final LoginListener listener) {
        checkInit();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                UserInterface user = (UserInterface)pm.getPlugin("user");
                PluginResultHandler callback = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult pr) {
                        if (Config.LOG_MODE) {
                            Log.d("Skynet", pr.toString());
                        }

                        // With a null listener, the plugin result is logged and then dropped.
                        if (listener != null) {
                            Object result = pr.getData();
                            // The plugin's status is not checked: only the type of the data
                            // decides the outcome, and null or any other type counts as a cancel.
                            if (result instanceof z) {
                                Set<Map.Entry<String, w>> values = ((z)result).u();

                                Bundle results = new Bundle();
                                for (Map.Entry<String, w> val : values) {
                                    // Each entry becomes a string extra, whose key is the entry's
                                    // key and whose value is what b() returns for that entry.
                                    results.putString(val.getKey(), val.getValue().b());
                                }
                                listener.onUserLoggedIn(results);

                            } else {
                                listener.onLoginCanceled();
                            }

                        }
                    }

                };

                user.showLoginView(activity, params, callback);

            }
        };
        sApiHandler.post(runnable);

    }

    /**
     * 切换账号，用户完成登录操作后会被回调
     *
     * @param activity
     * @param params
     * @param listener
     */
    public static void switchAccount(final Activity activity, final String params,
            final LoginListener listener) {
        checkInit();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                UserInterface user = (UserInterface)pm.getPlugin("user");
                PluginResultHandler callback = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult pr) {

                        // Same mapping as showLoginView, but without the debug log of the result.
                        if (listener != null) {
                            Object result = pr.getData();
                            if (result instanceof z) {
                                Set<Map.Entry<String, w>> values = ((z)result).u();

                                Bundle results = new Bundle();
                                for (Map.Entry<String, w> val : values) {
                                    results.putString(val.getKey(), val.getValue().b());
                                }
                                listener.onUserLoggedIn(results);

                            } else {
                                listener.onLoginCanceled();
                            }

                        }
                    }

                };

                user.switchAccount(activity, params, callback);

            }
        };
        sApiHandler.post(runnable);

    }

    /**
     * @param cb
     * @param orderIds 订单號
     */
    public static void requestOrder(final OrderCallback cb, final String... orderIds) {
        checkInit();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                PaymentFrameworkInterface provider = (PaymentFrameworkInterface)pm.getPlugin("payment");
                PluginResultHandler callback = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult pr) {
                        final PluginResult.Status prs = pr.getStatus();
                        // Only OK and ERROR trigger a callback; any other status sends neither
                        // callback.
                        if (prs == PluginResult.Status.OK) {

                            String resultJson = pr.getMessage();

                            ArrayList<OrderInfo> items = new ArrayList<OrderInfo>();
                            JSONObject jo;
                            try {
                                jo = new JSONObject(resultJson);
                                // The reply message must be a JSON object whose "result" field is
                                // an array; otherwise the catch below leaves the list empty.
                                JSONArray result = (JSONArray)jo.get("result");
                                int length = result.length();
                                for (int i = 0; i < length; ++i) {
                                    final OrderInfo item = new OrderInfo();
                                    final JSONObject jos = result.getJSONObject(i);
                                    // If order_id or status is missing, the loop stops at that
                                    // element. Items added before it are still delivered; for
                                    // example, a failure at index 2 delivers items 0 and 1.
                                    item.orderId = jos.getString("order_id");
                                    final int statusId = jos.getInt("status");
                                    if (statusId == 1) {
                                        item.status = OrderInfo.OrderStatus.OK;
                                    } else if (statusId == 2) {
                                        item.status = OrderInfo.OrderStatus.WAITING;
                                    } else {
                                        item.status = OrderInfo.OrderStatus.FAILED;
                                    }

                                    items.add(item);
                                }

                            } catch (final Exception e) {
                                // The parse error is swallowed, so a bad reply still reaches
                                // onOrderStatusGot rather than onOrderStatusGotFailed.
                                if (Config.LOG_MODE) {
                                    e.printStackTrace();
                                }
                            }

                            if (cb != null) {
                                cb.onOrderStatusGot(items);
                            }
                        } else if (prs == PluginResult.Status.ERROR) {
                            if (cb != null) {
                                cb.onOrderStatusGotFailed(pr.getMessage());
                            }
                        }
                    }
                };
                // orderIds is passed on as an array; with no arguments it is an empty array.
                provider.requestOrder(callback, orderIds);
            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * 显示用户设置界面
     */
    public static void showUserSettingsPage() {
        checkInit();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                OnlineServiceInterface service = (OnlineServiceInterface)pm.getPlugin("online_service");
                // Opens the online service plugin's view, even though the method is named for user
                // settings.
                service.showOnlineService();
            }
        };
        sApiHandler.post(r);
    }

    /**
     * payId and cpId reach ChargePageRunnable's constructor in that order and are stored as its
     * extraInfo and serverId.
     */
    public static void showChargePage(String payId, String cpId, ChargeCallback cb) {
        checkInit();

        // Unlike the overload below, this path has no price or pay codes and calls the two-string
        // showChargeView.
        final Runnable r = new ChargePageRunnable(cb, payId, cpId);
        sApiHandler.post(r);
    }

    public static void showChargePage(final float price, final String payId,
            final String cpId, final String payCodes, final ChargeCallback cb) {
        checkInit();

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                ChargeFrameInterface charge = (ChargeFrameInterface)pm.getPlugin("charge");
                PluginResultHandler callback = new PluginResultHandler() {
                    @Override
                    public void onHandlePluginResult(PluginResult pr) {
                        // On OK, the data must be a z, because it is cast without a check.
                        if (pr.getStatus() == PluginResult.Status.OK) {

                            z resultData = (z)pr.getData();
                            String extraInfo = resultData.a("extra_info").b();
                            String orderId = resultData.a("order_id").b();
                            // The callback's payCode argument is read from the "server_id" entry.
                            String payCode = resultData.a("server_id").b();
                            if (cb != null) {
                                // Arguments are passed in the order orderId, payCode, extraInfo,
                                // which differs from the order in which they are read.
                                cb.onOrderCreated(orderId, payCode, extraInfo);
                            }

                        } else {

                            if (cb != null) {
                                cb.onChargePageFinished();
                            }

                        }
                    }
                };
                charge.showChargeView(price, payId, cpId, payCodes, callback);
            }
        };
        sApiHandler.post(r);
    }

    /**
     * Passes the flag to the charge plugin on the api thread.
     */
    public static void setCharegeOnce(final boolean taskOnce) {
        checkInit();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                PluginManager pm = PluginManager.getInstance(null);
                ChargeFrameInterface charge = (ChargeFrameInterface)pm.getPlugin("charge");
                charge.setCharegeOnce(taskOnce);
            }
        };
        sApiHandler.post(r);
    }

    /**
     * Starts the service with the application context rather than the activity, so the service
     * holds no reference to the activity.
     */
    private static void startS1Service(Activity activity, String appKey, String cnlId) {
        Bundle extra = new Bundle();
        extra.putString("key_consume_key", appKey);
        extra.putString("key_channel_id", cnlId);
        ServiceLauncher.start(activity.getApplicationContext(), extra);
    }

    // 支付
    private static final class ChargePageRunnable implements Runnable {
        private final String extraInfo;
        private final Skynet.ChargeCallback cb;
        private final String serverId;

        /**
         * The parameters are stored under the same names; callers decide which of their values
         * become extraInfo and serverId.
         */
        ChargePageRunnable(final ChargeCallback cb, String extraInfo, String serverId) {
            this.cb = cb;
            this.extraInfo = extraInfo;
            this.serverId = serverId;
        }

        @Override
        public void run() {
            PluginResultHandler callback = new PluginResultHandler() {
                @Override
                public void onHandlePluginResult(PluginResult pr) {
                    if (pr.getStatus() == PluginResult.Status.OK) {

                        // The local extraInfo here hides the field; the field is the value sent to
                        // the plugin, and the local is the value read back from the result.
                        z resultData = (z)pr.getData();
                        String extraInfo = resultData.a("extra_info").b();
                        String orderId = resultData.a("order_id").b();
                        String payCode = resultData.a("server_id").b();
                        if (cb != null) {
                            cb.onOrderCreated(orderId, payCode, extraInfo);
                        }

                    } else {

                        if (cb != null) {
                            cb.onChargePageFinished();
                        }

                    }
                }
            };
            PluginManager pm = PluginManager.getInstance(null);
            ChargeFrameInterface charge = (ChargeFrameInterface)pm.getPlugin("charge");
            // Sends the stored field values, not the locals read back inside the callback.
            charge.showChargeView(extraInfo, serverId, callback);
        }
    }
}
