package com.raldenor.smfr.ydbt;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/**
 * The start command (README): runs the app under Robolectric, its host here, with the stand-in
 * servers, and prints the address the game WebView loaded. Not a test: `mvn test` leaves it out
 * by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() {
        StandInServers.start();
        Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        GameRun.agree();
        GameRun.runFor(10000);
        WebView webView = RaldenorSDK.ins().gameController.getWebView();
        System.out.println("game address: " + (webView == null ? "(none)" : shadowOf(webView).getLastLoadedUrl()));
    }
}
