/*
 * Starts the web-game host and passes the activity's result, permission, new-intent, restart and
 * back events on to the BravitorProxy. onCreate creates the proxy before RaldenorSDK.init, which
 * stores it and starts its initSDK. The proxy's onMainActivityCreate runs only after init has set
 * the content view.
 */
package com.raldenor.smfr.ydbt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldenor.txsdk.RaldenorSDK;

/** The launcher: builds the web-game host with the YD account SDK as its third-party proxy. */
public class MainActivity extends Activity {
    private BravitorProxy proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = new BravitorProxy();
        RaldenorSDK.ins().init(this, proxy);
        proxy.onMainActivityCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        proxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        proxy.onActivityNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        proxy.onActivityRestart();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the activity; the
        // back-key test shows the page being asked to go back instead.
        RaldenorSDK.ins().gameController.onBackPressed();
        proxy.onActivityBackPress();
    }
}
