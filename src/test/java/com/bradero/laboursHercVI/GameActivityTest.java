/*
 * Provides the helpers that the other GameActivity tests import, and tests launch, the store page,
 * app and device facts, the keyboard, finishing and key handling. launch prepares the device
 * first, installing a Play services package and binding the billing stub to the BIND intent, then
 * builds the activity. It leaves the stub in the static store field for tests to stock and
 * inspect. logs reads ShadowLog by tag, and await and awaitLog poll for work that another thread
 * finishes.
 */
package com.bradero.laboursHercVI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * This field is set anew by each launch call, so a test must call launch before it touches
     * store.
     */
    static InAppBillingService store;

    /** The start: the device's part (Play services installed, the billing service bound), then create, start, resume. */
    static ActivityController<GameActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // Binding happens before setup, because the activity connects to billing while it starts;
        // the launches test expects serviceConnected.
        store = InAppBillingService.bind(app);
        // Robolectric's setup runs create, start, postCreate, resume and visible, in that order.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Waits, with a bound, for what another thread does. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The helper polls at most 100 times, 50 ms apart, so about 5 seconds in all. On timeout
        // it returns quietly and leaves the failure to the caller's assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
    }

    static void awaitLog(String tag, String msg) throws InterruptedException {
        await(() -> logs(tag).contains(msg));
        // On failure the message carries the tag's whole log, showing what was logged instead.
        assertTrue(msg + " in " + logs(tag), logs(tag).contains(msg));
    }

    static int immersiveFlags(GameActivity activity) {
        // The mask keeps only the immersive-sticky bit, so the result is either that flag or 0.
        return activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Test
    public void launches() {
        GameActivity activity = launch().get();
        List<String> game = logs("game");
        assertTrue(game.toString(), game.contains("Running version 1.0 build 1"));
        assertTrue(game.contains("serviceConnected"));
        // No billing v3 error is expected, because the stub's isBillingSupported answers 0 for API
        // version 3 with type "inapp".
        assertFalse(game.contains("Error checking for billing v3 support"));
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, immersiveFlags(activity));
    }

    @Test
    public void rateGameOpensTheStorePage() {
        GameActivity activity = launch().get();
        GameActivity.rateGame();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.bradero.laboursHercVI", intent.getDataString());
    }

    @Test
    public void appAndDeviceFacts() {
        GameActivity activity = launch().get();
        assertEquals("1.0", GameActivity.getVersionString());
        assertEquals(1, activity.getVersionCode());
        assertEquals("com.bradero.laboursHercVI", GameActivity.getPackageId());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), GameActivity.getObbPath());
        // Robolectric's default qualifiers give a phone-sized screen. setQualifiers then switches
        // to a 1280x800 dp screen, which isTablet must count as a tablet.
        assertFalse(GameActivity.isTablet());
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        assertTrue(GameActivity.isTablet());
    }

    @Test
    public void keyboardShowsHidesAndRestoresImmersiveMode() {
        GameActivity activity = launch().get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        GameActivity.showKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        GameActivity.hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // hideKeyboard is expected to post a task one second ahead on the main looper.
        assertEquals(Duration.ofSeconds(1), looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
        // Clearing the flags first proves that the delayed task itself sets immersive mode back.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, immersiveFlags(activity));
    }

    @Test
    public void finishMeFinishes() {
        GameActivity activity = launch().get();
        activity.FinishMe();
        // Idling runs any task FinishMe posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyEventsAreLoggedAndHandedOn() {
        GameActivity activity = launch().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // This constructor takes downTime, eventTime, action, key code and repeat count, giving an
        // unknown key with repeat count 3.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 3));
        List<String> game = logs("game");
        // Each of the three events logs dispatchKeyEvent, but only the one with a repeat count
        // logs a RepeatCount line; the back presses are expected to finish the activity.
        assertEquals(3, game.stream().filter("dispatchKeyEvent"::equals).count());
        assertTrue(game.contains("RepeatCount 3"));
        assertEquals(1, game.stream().filter(msg -> msg.startsWith("RepeatCount")).count());
        assertTrue(activity.isFinishing());
    }
}
