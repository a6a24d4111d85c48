/*
 * Robolectric tests that start the app into the game and then act as the page, calling
 * TxJSInterface with command numbers and JSON texts. Each test checks what the host left behind:
 * scripts loaded into the page, toasts and dialogs, started intents, files written, lines
 * StandInServers recorded, and log lines. runUntil is used wherever the answer comes back from a
 * worker thread.
 */
package com.raldenor.smfr.ydbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;

import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.controller.TxGameData;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import standin.StandInServers;

/** The game page's part is played through the txApp bridge of the game WebView. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest extends GameRun {

    @Test
    public void payGetsAnOrderAndAsksXiaomiForThePriceOver100() {
        MainActivity activity = startInGame().get();
        // Command 10 is pay: the host orders from the account server with the page's orderId and
        // price, then starts the pay call with the price divided by 100 as a whole number, so 650
        // gives 6.
        txApp().handlerJSEvent(10, "{\"orderId\":\"cp-1\",\"orderName\":\"礼包\",\"userId\":\"100001\","
                + "\"productNo\":\"p1\",\"price\":650,\"userpara\":\"x\",\"payPointId\":\"r7\"}");
        runUntil(() -> logged("payResult:"));
        // YD1 is the order number the server answered with, and the pay call below uses it.
        assertTrue(serverSaw("order YD1 cpOrderNo=cp-1 amount=650 uid=100001"));
        assertTrue(logged("miUniPay order=YD1 user=u1 name=礼包 amount=6"));
        assertTrue(logged("payResult:" + MiCommplatform.PAY_NOT_PAID));

        // A price that is not a number stops before any request, showing apk_pay_err_0.
        txApp().handlerJSEvent(10, "{\"orderId\":\"cp-2\",\"price\":\"six\"}");
        assertEquals(activity.getString(R.string.apk_pay_err_0), ShadowToast.getTextOfLatestToast());
        // Gives a request sent by mistake time to be recorded before the negative check.
        runFor(500);
        assertFalse(serverSaw("cpOrderNo=cp-2"));
    }

    @Test
    public void roleReportsOfKnownTypesReachTheAccountServer() {
        startInGame();
        // Command 1001 with type createRole becomes actionType 1; REPORT_DATA with type 3 becomes
        // actionType 2.
        txApp().handlerJSEvent(1001, "{\"type\":\"createRole\",\"zoneid\":3,\"zonename\":\"一区\",\"roleid\":\"r7\","
                + "\"rolename\":\"勇者\",\"rolelevel\":1,\"vip\":0,\"gender\":\"男\",\"power\":100}");
        // REPORT_DATA uses other field names: role_id 7, server_id 3 and role_level 12 arrive as
        // roleId, zoneId and level.
        txApp().thirdMethodCall("REPORT_DATA", "{\"type\":\"3\",\"server_id\":3,\"server_name\":\"一区\","
                + "\"role_id\":7,\"role_name\":\"勇者\",\"professionid\":1,\"profession\":\"剑士\",\"gender\":\"女\","
                + "\"role_level\":12,\"power\":900,\"rolecreatetime\":1700000000,\"vip\":2,\"balanceid\":1,"
                + "\"balancename\":\"元宝\",\"balancenum\":5,\"partyid\":0,\"partyname\":\"无\",\"partyroleid\":0,"
                + "\"partyrolename\":\"无\"}");
        // The logout type sends nothing, which the count of two role lines below checks.
        txApp().handlerJSEvent(1001, "{\"type\":\"logout\",\"zoneid\":3,\"roleid\":\"r7\"}");
        runUntil(() -> serverSaw("role actionType=1") && serverSaw("role actionType=2"));
        runFor(500);
        // uid 100001 is not in the report, so it comes from the logged-in account.
        assertTrue(serverSaw("role actionType=1 uid=100001 roleId=r7 roleName=勇者 zoneId=3 level=1"));
        assertTrue(serverSaw("role actionType=2 uid=100001 roleId=7 roleName=勇者 zoneId=3 level=12"));
        assertEquals(2, StandInServers.lines().stream().filter(line -> line.startsWith("role ")).count());
    }

    @Test
    public void chatCheckAnswersThePageWithTheServersVerdict() {
        startInGame();
        // CHECK_CHAT answers with TxGame.msgCheckCallBack(status, text, message): 0 and an empty
        // message when the text is clean, the server's statusCode and message when it is not.
        txApp().thirdMethodCall("CHECK_CHAT", "你好");
        runUntil(() -> loaded().contains("msgCheckCallBack"));
        assertEquals("JavaScript:TxGame.msgCheckCallBack(0,'你好','')", loaded());

        txApp().thirdMethodCall("CHECK_CHAT", "来开外挂");
        // Waits on the text itself, since the first answer already contains msgCheckCallBack.
        runUntil(() -> loaded().contains("来开外挂"));
        assertEquals("JavaScript:TxGame.msgCheckCallBack(2001,'来开外挂','敏感词: 外挂')", loaded());
    }

    @Test
    public void pageCommandsDriveTheHost() throws Exception {
        MainActivity activity = startInGame().get();
        TxJSInterface page = txApp();
        // Command 1 opens the wait dialog with apk_login_tips_2; command 2 closes it.
        page.handlerJSEvent(1, "login");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(activity.getString(com.raldenor.txsdk.R.string.apk_login_tips_2),
                shadowOf((ProgressDialog) wait).getMessage());
        page.handlerJSEvent(2, "");
        assertFalse(wait.isShowing());

        // Command 3 shows its value as a toast.
        page.handlerJSEvent(3, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        File file = new File(activity.getFilesDir(), "save/slot1.txt");
        String data = Base64.getEncoder().encodeToString("存档".getBytes(StandardCharsets.UTF_8));
        // Command 6 writes decoded base64 to a path: a file under getFilesDir appears with the
        // text, and one in getCacheDir is not written.
        page.handlerJSEvent(6, "{\"path\":\"" + file + "\",\"data\":\"" + data + "\"}");
        assertEquals("存档", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        File outside = new File(activity.getCacheDir(), "slot1.txt");
        page.handlerJSEvent(6, "{\"path\":\"" + outside + "\",\"data\":\"" + data + "\"}");
        assertFalse(outside.exists());

        // Command 1000 stores the account in TxGameData and leads to a SDK_SetDeviceInfo script
        // that first checks the page has that function.
        page.handlerJSEvent(1000, "{\"account\":\"100001\",\"agent\":1,\"cdn\":\"http://127.0.0.1:18931/cdn/\","
                + "\"channel_id\":7}");
        assertEquals("100001", TxGameData.getIns().account.getString("account"));
        runUntil(() -> loaded().contains("SDK_SetDeviceInfo"));
        assertTrue(loaded(), loaded().startsWith("JavaScript:if(!TxGame.SDK_SetDeviceInfo)"));

        // Command 5 opens its value with a VIEW intent.
        page.handlerJSEvent(5, "http://127.0.0.1:18931/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:18931/news"), view.getData());

        // getPayFlag answers at once, off the UI thread.
        assertEquals("xiaomi", page.getPayFlag());
    }

    @Test
    public void logoutGoesBackToLoginAndTheConfirmedExitEndsTheApp() {
        MainActivity activity = startInGame().get();
        View background = activity.findViewById(com.raldenor.txsdk.R.id.tx_bg);
        assertEquals(View.GONE, background.getVisibility());
        // Command 8 logs out: the background shows at once, and within 200 ms the activity
        // finishes and the process is killed.
        txApp().handlerJSEvent(8, "");
        assertEquals(View.VISIBLE, background.getVisibility());
        runFor(200);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyGoesBackInThePageAndCommand4ExitsTheApp() {
        MainActivity activity = startInGame().get();
        // The back key leaves the activity open and asks the page to go back through
        // SDK_doWindowBack.
        activity.onBackPressed();
        runUntil(() -> loaded().contains("SDK_doWindowBack"));
        assertEquals("JavaScript:TxGame.SDK_doWindowBack()", loaded());
        assertFalse(activity.isFinishing());

        // Command 4 with true finishes the activity at once.
        txApp().handlerJSEvent(4, "true");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseHidesTheGameAndResumeShowsIt() {
        ActivityController<MainActivity> app = startInGame();
        // Pause hides the game WebView and resume shows it again, through the lifecycle callbacks
        // that RaldenorSDK.init registered.
        app.pause();
        assertEquals(View.GONE, webView().getVisibility());
        app.resume();
        assertEquals(View.VISIBLE, webView().getVisibility());
    }
}
