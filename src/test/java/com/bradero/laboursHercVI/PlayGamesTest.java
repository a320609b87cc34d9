/*
 * Checks GameActivity's Google Play Games calls. While signed out, scores and achievements log
 * nothing under the Games tag, and both screens start a sign-in activity instead. After a sign-in
 * result, reports reach the Games stub and the screens open with request code 5001. Each sign-in
 * is answered through ShadowActivity.receiveResult on the GOOGLE_SIGN_IN intent that the activity
 * started.
 */
package com.bradero.laboursHercVI;

import static com.bradero.laboursHercVI.GameActivityTest.launch;
import static com.bradero.laboursHercVI.GameActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    @Test
    public void signedOutSendsNothingAndAsksToSignIn() {
        GameActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        GameActivity.reportHiscore(100);
        GameActivity.reportAchievementProgress(0, 100f);
        assertTrue(logs("Games").isEmpty());
        GameActivity.showAchievements();
        GameActivity.showLeaderboard();
        // The two sign-in starts, from showAchievements and showLeaderboard, are taken in the
        // order they were started.
        IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(SIGN_IN, signIn.intent.getAction());
        assertEquals(SIGN_IN, shadow.getNextStartedActivityForResult().intent.getAction());
        // SignInFailed lines are counted before the result, since launch may already have logged
        // some; a cancelled sign-in adds exactly one.
        int failed = Collections.frequency(logs("game"), "SignInFailed");
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(failed + 1, Collections.frequency(logs("game"), "SignInFailed"));
    }

    @Test
    public void signedInPlayerReportsAndSeesScreens() {
        ActivityController<GameActivity> controller = launch();
        ShadowActivity shadow = shadowOf(controller.get());
        GameActivity.showLeaderboard();
        // Answering OK to the sign-in activity that showLeaderboard started is what signs the
        // player in.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(logs("game").contains("SignInSucceeded"));
        // A stop and restart is expected to log SignInSucceeded a second time.
        controller.pause().stop().start().resume();
        assertEquals(2, Collections.frequency(logs("game"), "SignInSucceeded"));

        // Progress of 99 sends nothing and 100 unlocks, so the Games log holds just the unlock and
        // then the score, in call order.
        GameActivity.reportAchievementProgress(2, 99f);
        GameActivity.reportAchievementProgress(2, 100f);
        GameActivity.reportHiscore(1234);
        assertEquals("[unlock CgkIiPzGld4bEAIQBA, submitScore CgkIiPzGld4bEAIQAQ 1234]", logs("Games").toString());
        GameActivity.showLeaderboard();
        IntentForResult leaderboard = shadow.getNextStartedActivityForResult();
        // Both the leaderboard and the achievements screens use request code 5001.
        assertEquals(5001, leaderboard.requestCode);
        assertEquals("CgkIiPzGld4bEAIQAQ",
                leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        GameActivity.showAchievements();
        IntentForResult achievements = shadow.getNextStartedActivityForResult();
        assertEquals(5001, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
    }
}
