/*
 * Checks GameActivity's analytics and promo calls by reading the log lines that the SDK stubs
 * write under their own tags (AppsFlyer, Apptentive, Chartboost, Facebook). Each test first calls
 * GameActivityTest.launch, which binds the billing stub and runs the activity up to resumed.
 * logs(tag) then returns that tag's ShadowLog messages in the order they were logged.
 */
package com.bradero.laboursHercVI;

import static com.bradero.laboursHercVI.GameActivityTest.launch;
import static com.bradero.laboursHercVI.GameActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void startUpStartsTheSdksAndCloseEndsTheSession() {
        ActivityController<GameActivity> controller = launch();
        assertTrue(logs("AppsFlyer").contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(logs("Apptentive").contains("engage session_started"));
        assertTrue(logs("Chartboost").contains("startWithAppId YOUR_CHARTBOOST_APP_ID"));
        assertTrue(logs("Facebook").contains("activateApp"));
        assertTrue(logs("Facebook").contains("logEvent fb_mobile_activate_app"));
        // The rest of the lifecycle runs here, and session_finished is checked only after destroy.
        controller.pause().stop().destroy();
        assertTrue(logs("Apptentive").contains("engage session_finished"));
    }

    @Test
    public void wonLevelIsReportedAndOtherMessagesAreNot() {
        launch();
        GameActivity.logAnalyticParams("win", 3, 1200);
        // The test takes the newest AppsFlyer line, because launch has already logged
        // startTracking and other lines under that tag.
        String appsFlyer = logs("AppsFlyer").get(logs("AppsFlyer").size() - 1);
        assertTrue(appsFlyer, appsFlyer.startsWith("trackEvent af_level_achieved"));
        // The stub logs the event map with its toString, so each pair is matched on its own rather
        // than relying on the map's entry order.
        assertTrue(appsFlyer.contains("af_level=3") && appsFlyer.contains("af_score=1200"));
        assertTrue(logs("Facebook").contains("logEvent fb_mobile_level_achieved Bundle[{fb_level=3}]"));
        String apptentive = logs("Apptentive").get(logs("Apptentive").size() - 1);
        assertTrue(apptentive.startsWith("engage level_completed"));
        assertTrue(apptentive.contains("level=3") && apptentive.contains("score=1200"));
        // The test counts all lines under every tag. An unchanged count after "lose" shows that it
        // logged nothing anywhere, not just nothing under the analytics tags.
        int logged = ShadowLog.getLogs().size();
        GameActivity.logAnalyticParams("lose", 3, 1200);
        assertEquals(logged, ShadowLog.getLogs().size());
    }

    @Test
    public void promoIsCachedThenShownEveryOtherTimeAndBackClosesIt() {
        GameActivity activity = launch().get();
        // These static flags make the first presentPromo call find the promo not yet set up, so it
        // caches the interstitial, as the next assert expects.
        GameActivity.promoInitilized = false;
        GameActivity.needShowPromo = true;
        GameActivity.presentPromo();
        assertEquals("cacheInterstitial Default", logs("Chartboost").get(logs("Chartboost").size() - 1));
        GameActivity.presentPromo();
        GameActivity.presentPromo();
        GameActivity.presentPromo();
        // Across the four presentPromo calls, exactly two shows are logged.
        assertEquals(2, logs("Chartboost").stream().filter("showInterstitial Default"::equals).count());
        // The Chartboost stub uses the first back press to close the interstitial it has on
        // screen, so the activity stays. The second press finds nothing shown and finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
