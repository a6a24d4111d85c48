package com.raldenor.smfr.ydbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bravitor.account.YDAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameRun {

    @Test
    public void firstStartWaitsForAgreementThenSignsInAndEntersTheDoorWithTheUidAndTokenTheAccountServerGave() {
        Robolectric.buildActivity(MainActivity.class).setup();
        runFor(3000);
        assertTrue(StandInServers.lines().isEmpty());
        agree();
        runUntil(() -> loaded() != null);
        assertTrue(serverSaw("device activation appID=YOUR_APP_ID"));
        String report = StandInServers.lines().stream()
                .filter(line -> line.startsWith("login report openUserId=u1 nickName=Ann uid=100001 token="))
                .findFirst().orElseThrow();
        String token = report.substring(report.indexOf("token=") + 6);
        assertTrue(loaded(), loaded().startsWith("http://127.0.0.1:18931/game/?appid=YOUR_APP_ID&"));
        assertTrue(loaded(), loaded().contains("&uid=100001&token=" + token + "&"));
    }

    @Test
    public void anAccountThePlatformKnowsEntersItsOwnAddress() {
        ActivityController<MainActivity> first = startInGame();
        first.pause().stop().destroy();
        System.setProperty("mi.uid", "u2");
        Robolectric.buildActivity(MainActivity.class).setup(); // agreed before: no dialog
        runUntil(() -> loaded() != null);
        assertTrue(loaded(), loaded().startsWith("http://127.0.0.1:18931/s2/?appid=YOUR_APP_ID&"));
        assertTrue(loaded(), loaded().contains("&uid=100002&"));
    }

    @Test
    public void aCancelledSignInEntersNoGameAndAfterTheTimeoutTheLoginButtonLogsInAgain() {
        System.clearProperty("mi.uid");
        MainActivity activity = start().get();
        runFor(5000);
        assertNull(webView());
        assertFalse(serverSaw("login report"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        loginButtonLogsInAgain(activity);
    }

    @Test
    public void aBrokenLoginResultShowsTheTipAndTheLoginButtonWhoseClickLogsInAgain() {
        System.clearProperty("mi.uid");
        MainActivity activity = start().get();
        runFor(2500);
        YDAccount.mYDCallBack.onLoginResult("{\"uid\":\"100001\",\"key\":\"yd100001\"}");
        runFor(1000);
        assertEquals(activity.getString(R.string.apk_login_failed), ShadowToast.getTextOfLatestToast());
        loginButtonLogsInAgain(activity);
    }

    /** The login button shows; its click, with a Xiaomi account now, signs in and enters the game. */
    private static void loginButtonLogsInAgain(MainActivity activity) {
        View button = activity.findViewById(com.raldenor.txsdk.R.id.tx_login_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        System.setProperty("mi.uid", "u1");
        button.performClick();
        runUntil(() -> loaded() != null);
        assertTrue(loaded(), loaded().contains("&uid=100001&"));
        assertEquals(View.GONE, button.getVisibility());
    }
}
