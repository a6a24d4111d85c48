package com.raldenor.smfr.ydbt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.u8.control.PrivacyDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/** Runs the app as a user does: the stand-in servers up, MainActivity built, app time moving. */
abstract class GameRun {

    @Before
    public void startServers() {
        StandInServers.start();
        StandInServers.reset();
        System.setProperty("mi.uid", "u1");
        System.setProperty("mi.nickname", "Ann");
    }

    @After
    public void clearAccount() {
        System.clearProperty("mi.uid");
        System.clearProperty("mi.nickname");
    }

    /** Starts the app and agrees in the privacy dialog that a first start shows. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        agree();
        return app;
    }

    static void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.yd_agree_box)).setChecked(true);
        dialog.findViewById(R.id.yd_agree).performClick();
    }

    /** Starts the app and waits until the game page is loaded. */
    static ActivityController<MainActivity> startInGame() {
        ActivityController<MainActivity> app = start();
        runUntil(() -> loaded() != null);
        return app;
    }

    /** Moves app time 100 ms a step, letting the servers answer, until done or 15 s have passed. */
    static void runUntil(BooleanSupplier done) {
        run(150, done);
    }

    static void runFor(long ms) {
        run(ms / 100, () -> false);
    }

    private static void run(long steps, BooleanSupplier done) {
        for (long i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static WebView webView() {
        return RaldenorSDK.ins().gameController.getWebView();
    }

    static String loaded() {
        return webView() == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    static TxJSInterface txApp() {
        return (TxJSInterface) shadowOf(webView()).getJavascriptInterface("txApp");
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    static boolean serverSaw(String text) {
        return StandInServers.lines().stream().anyMatch(line -> line.contains(text));
    }
}
