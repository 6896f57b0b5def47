/*
 * Robolectric tests of Skynet's static API. Each test starts the game through Game.start, makes a
 * Skynet call, and then runs the queued work with Game.settle, since the calls are carried out on
 * other threads. Where the call opens a sign-in dialog, the test then answers it. The listeners
 * record each callback as a string in events, so a test can assert both the order and the contents
 * with one comparison. The BillingPlugin is fetched from PluginManager so that a test can make it
 * pay or read its chargeOnce flag.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.impl.BillingPlugin;
import com.synodor.util.Game;
import com.synodor.util.LuaHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SkynetTest {
    /**
     * JUnit builds a new SkynetTest for each test method, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<String>();
    private LuaHelper activity;

    private final Skynet.LoginListener login = new Skynet.LoginListener() {
        @Override
        public void onLoginCanceled() {
            events.add("canceled");
        }

        @Override
        public void onUserLoggedIn(Bundle extras) {
            // extra_info carries the params string given to showLoginView, so passing "extra" ends
            // the entry in "|extra".
            events.add(extras.getString("open_id") + "|" + extras.getString("session_id") + "|"
                    + extras.getString("game_id") + "|" + extras.getString("extra_info"));
        }
    };

    private final Skynet.ChargeCallback charge = new Skynet.ChargeCallback() {
        @Override
        public void onOrderCreated(String orderId, String payCode, String extraInfo) {
            events.add(orderId + "|" + payCode + "|" + extraInfo);
        }

        @Override
        public void onChargePageFinished() {
            events.add("finished");
        }
    };

    private final Skynet.OrderCallback orders = new Skynet.OrderCallback() {
        @Override
        public void onOrderStatusGot(ArrayList<Skynet.OrderInfo> pays) {
            // Adds one "orderId=status" entry per order, in the order the list gives them.
            for (Skynet.OrderInfo pay : pays) {
                events.add(pay.orderId + "=" + pay.status);
            }
        }

        @Override
        public void onOrderStatusGotFailed(String errorMessage) {
            events.add("failed");
        }
    };

    @Before
    public void start() {
        activity = Game.start();
    }

    private BillingPlugin billing() {
        // getInstance(null) returns the manager already made during Game.start, so this is the
        // same plugin and order book that Skynet's calls reach.
        return (BillingPlugin)PluginManager.getInstance(null).getPlugin("charge");
    }

    /** Opens order-1 unpaid, then order-2 paid, through the showChargePage without a price. */
    private void chargeUnpaidThenPaid() {
        Skynet.showChargePage("pay1", "cp1", charge);
        // The settle must run the first charge before paying is switched on; otherwise both queued
        // charges would see paying as true and both orders would be paid.
        Game.settle();
        billing().setPaying(true);
        Skynet.showChargePage("pay2", "cp2", charge);
        Game.settle();
    }

    @Test
    public void callsBeforeInitializeThrowButExit() {
        Handler api = Skynet.sApiHandler;
        // A null api handler stands for an SDK that was never initialized. The finally block puts
        // the handler back, because this static field outlives the test.
        Skynet.sApiHandler = null;
        try {
            assertThrows(IllegalStateException.class, () -> Skynet.getSkynetUser());
            assertThrows(IllegalStateException.class, () -> Skynet.showLoginView(activity, "", login));
            // exit must return without throwing, even though the two calls above throw
            // IllegalStateException.
            Skynet.exit(activity);
        } finally {
            Skynet.sApiHandler = api;
        }
    }

    @Test
    public void showLoginViewSignsInAndGetSkynetUserGivesTheUser() {
        Skynet.showLoginView(activity, "extra", login);
        Game.settle();
        // answerSignIn fills the dialog's text field with "alice", presses OK and settles, so the
        // listener has already fired when the asserts run.
        Game.answerSignIn("alice");

        SkynetUser user = Skynet.getSkynetUser();
        assertEquals("alice", user.openId);
        // The game id is the same value that the launcher passes to DsStateAPI.initApi as appKey.
        assertEquals("synodor_game", user.gameId);
        // The session id is not known in advance, so the expected string takes it from the
        // returned user.
        assertEquals("alice|" + user.sessionId + "|synodor_game|extra", events.get(0));

        Skynet.showLoginView(activity, "extra", login);
        Game.settle();
        // A null account presses Cancel, which must reach onLoginCanceled as the second event.
        Game.answerSignIn(null);
        assertEquals("canceled", events.get(1));
    }

    @Test
    public void switchAccountSignsInAnotherAccount() {
        Skynet.showLoginView(activity, "", login);
        Game.settle();
        Game.answerSignIn("alice");
        Skynet.switchAccount(activity, "", login);
        Game.settle();
        Game.answerSignIn("bob");

        assertEquals("bob", Skynet.getSkynetUser().openId);
        // Index 1 holds the entry from the second sign-in, which was made through switchAccount.
        assertTrue(events.get(1).startsWith("bob|"));
    }

    @Test
    public void floatViewShowsAndHides() {
        Skynet.showFloatView(activity);
        Game.settle();
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("float_view"));

        Skynet.hideFloatView(activity);
        Game.settle();
        assertNull(activity.getWindow().getDecorView().findViewWithTag("float_view"));
    }

    @Test
    public void exitSendsTheExitEvent() {
        Skynet.exit(activity);
        // Index 1 is used because index 0 is the initApi line that Game.start logged.
        assertEquals("onExitEvent com.synodor.game", ShadowLog.getLogsForTag("DsStateAPI").get(1).msg);
    }

    @Test
    public void userSettingsPageOpensOnTheCurrentActivity() {
        Activity other = Robolectric.setupActivity(Activity.class);
        // setCurrentActivity moves later pages to this second activity instead of the launcher.
        Skynet.setCurrentActivity(other);
        Skynet.showUserSettingsPage();
        Game.settle();
        // The dialog's context wraps the activity it was opened on, so the base context must be
        // the activity passed above.
        assertSame(other, ((ContextWrapper)ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }

    @Test
    public void showChargePageWithoutPrice() {
        chargeUnpaidThenPaid();
        // The unpaid order-1 yields only "finished". The paid order-2 yields only onOrderCreated,
        // with cp2 as payCode and pay2 as extraInfo.
        assertEquals("[finished, order-2|cp2|pay2]", events.toString());
    }

    @Test
    public void showChargePageWithPrice() {
        Skynet.showChargePage(6f, "pay1", "cp1", "codes", charge);
        Game.settle();
        billing().setPaying(true);
        Skynet.showChargePage(6f, "pay2", "cp2", "codes", charge);
        Game.settle();
        assertEquals("[finished, order-2|cp2|pay2]", events.toString());
    }

    @Test
    public void setCharegeOnceReachesBilling() {
        Skynet.setCharegeOnce(true);
        Game.settle();
        // setCharegeOnce is sent through the api thread, so the flag is read only after settle.
        assertTrue(billing().chargeOnce);
    }

    @Test
    public void requestOrderReportsEachOrdersStatus() {
        chargeUnpaidThenPaid();
        events.clear();

        Skynet.requestOrder(orders, "order-1", "order-2", "order-9");
        Game.settle();
        // The book holds order-1 at status 2 (WAITING) and order-2 at status 1 (OK); the unknown
        // order-9 is reported with status 3 (FAILED).
        assertEquals("[order-1=WAITING, order-2=OK, order-9=FAILED]", events.toString());
    }

    @Test
    public void requestOrderParseErrorKeepsEarlierOrdersAndNoIdsFails() {
        // The null id gives a result entry with no order_id. The test expects order-9, which comes
        // before it, still to be reported and this call not to fail. The empty call that follows
        // gets the "no order ids" error, which shows as "failed". Both calls are queued before the
        // one settle and run in call order.
        Skynet.requestOrder(orders, "order-9", null);
        Skynet.requestOrder(orders);
        Game.settle();
        assertEquals("[order-9=FAILED, failed]", events.toString());
    }
}
