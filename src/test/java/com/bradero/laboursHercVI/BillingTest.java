/*
 * Drives GameActivity's in-app billing against the InAppBillingService stub that launch binds,
 * covering price queries, a retry while the store's service is gone, a purchase with its revenue
 * events and consumption, an unknown product, and restoring. Results are read from
 * transactionCallback lines under the "game" tag. Some of this work finishes on another thread, so
 * the tests poll with await and awaitLog before asserting.
 */
package com.bradero.laboursHercVI;

import static com.bradero.laboursHercVI.GameActivityTest.await;
import static com.bradero.laboursHercVI.GameActivityTest.awaitLog;
import static com.bradero.laboursHercVI.GameActivityTest.launch;
import static com.bradero.laboursHercVI.GameActivityTest.logs;
import static com.bradero.laboursHercVI.GameActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * This is the price line expected for gold. The stub formats its 990000 micros in USD as
     * $0.99.
     */
    private static final String PRICE_GOLD = "transactionCallback 5 gold $0.99 0";

    /** Tells GameActivity's billing connection that the store's service is gone (null) or back. */
    private static void storeConnection(boolean connected) {
        // Robolectric keeps every ServiceConnection the app has bound. Calling each one directly
        // imitates the system reporting the service lost, or connected again with the same stub.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (connected)
                connection.onServiceConnected(new ComponentName("com.android.vending", "billing"), store);
            else
                connection.onServiceDisconnected(null);
        }
    }

    private static void registerGoldAndSilver() throws InterruptedException {
        // Prices are in micros, so 990000 gives $0.99 and 1990000 gives $1.99.
        store.addProduct("gold", 990000, "USD").addProduct("silver", 1990000, "USD");
        GameActivity.registerProduct("gold");
        GameActivity.registerProduct("silver");
        GameActivity.registerProduct("unknown");
        GameActivity.registerProduct("");
        // The helper polls until "done" appears under the game tag, so the caller's price asserts
        // don't race the query.
        awaitLog("game", "done");
    }

    @Test
    public void pricesAreToldForKnownProducts() throws InterruptedException {
        launch();
        registerGoldAndSilver();
        assertTrue(logs("game").contains(PRICE_GOLD));
        assertTrue(logs("game").contains("transactionCallback 5 silver $1.99 0"));
        assertFalse(logs("game").toString().contains("transactionCallback 5 unknown"));
    }

    @Test
    public void priceQueryWithoutServiceIsRetried15sLater() throws InterruptedException {
        launch();
        store.addProduct("gold", 990000, "USD");
        // While the service is disconnected, the query is expected to be put off and posted again
        // on the main looper.
        storeConnection(false);
        GameActivity.registerProduct("gold");
        GameActivity.registerProduct("");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The retry is posted from another thread, so the test waits until the paused looper has a
        // task scheduled; a zero time means none is.
        await(() -> !looper.getNextScheduledTaskTime().isZero());
        // The delay is the task's due time minus the current uptime. For example, a task posted at
        // uptime 100 ms with a 15000 ms delay is due at 15100, which gives 15 s.
        assertEquals(Duration.ofSeconds(15), looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
        assertFalse(logs("game").contains(PRICE_GOLD));
        // The service is reconnected before the clock moves, so the retried query finds it when
        // idleFor runs the delayed task.
        storeConnection(true);
        looper.idleFor(Duration.ofSeconds(15));
        awaitLog("game", PRICE_GOLD);
    }

    @Test
    public void purchaseTellsTheGameReportsRevenueAndConsumes() throws InterruptedException {
        GameActivity activity = launch().get();
        registerGoldAndSilver();
        GameActivity.tryPurchaseProduct("gold");
        // GameActivity starts the store's purchase screen with request code 1001, and the result
        // must come back through onActivityResult with that same code.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // store.buy marks gold as owned and returns the Intent the purchase screen would hand
        // back, carrying a purchase token.
        activity.onActivityResult(1001, Activity.RESULT_OK, store.buy("gold"));
        assertTrue(logs("game").contains("transactionCallback 1 gold  0"));
        // Revenue of 0.99 USD comes from the catalogue's 990000 micros and the currency code set
        // on gold.
        assertTrue(logs("AppsFlyer").stream().anyMatch(msg -> msg.startsWith("trackEvent af_purchase")
                && msg.contains("af_revenue=0.99") && msg.contains("af_currency=USD")));
        assertTrue(logs("Facebook").contains("logPurchase 0.99 USD"));
        assertTrue(logs("Apptentive").stream().anyMatch(msg -> msg.startsWith("engage revenue")));
        // Consumption finishes on another thread. gold stops being owned once consumePurchase
        // removes its token, and while gold is owned getBuyIntent answers 7, so gold can't be
        // bought again.
        await(() -> !store.owns("gold"));
        assertFalse(store.owns("gold"));

        // A cancelled result carrying no data Intent must still reach the game, as a callback with
        // an empty product and price.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(logs("game").contains("transactionCallback 0   0"));
    }

    @Test
    public void unknownProductStartsNoScreenAndRestores() {
        GameActivity activity = launch().get();
        GameActivity.tryPurchaseProduct("unknown");
        // The stub's getBuyIntent answers 4 for a SKU that is not in its catalogue, so no purchase
        // screen starts and a restorePurchases line is expected instead.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(logs("game").contains("restorePurchases"));
    }

    @Test
    public void restoreTellsOwnedProductsOrFailure() {
        launch();
        // Buying on the stub directly makes gold owned before the restore, so getPurchases lists
        // it.
        store.addProduct("gold", 990000, "USD").buy("gold");
        GameActivity.restorePurchases();
        // Gold holds one purchase token, and the test requires that restore reports it exactly
        // once.
        assertEquals(1, Collections.frequency(logs("game"), "transactionCallback 1 gold  0"));
        storeConnection(false);
        // With the service disconnected, restore can't query it, and the test expects a callback
        // that starts with 2.
        GameActivity.restorePurchases();
        assertTrue(logs("game").contains("transactionCallback 2   0"));
    }
}
