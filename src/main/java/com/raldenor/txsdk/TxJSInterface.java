/*
 * Exposes three methods to the page's JavaScript. WebView calls them on its own background thread,
 * so the two commands are posted to the UI thread and return before they run. getPayFlag answers
 * directly on the calling thread.
 */
package com.raldenor.txsdk;

import android.webkit.JavascriptInterface;

/** The bridge the game page calls as txApp; its calls run on the UI thread. */
public class TxJSInterface {

    @JavascriptInterface
    public void handlerJSEvent(final int cmd, final String value) {
        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaldenorSDK.ins().gameController.handlerJSEvent(cmd, value);
            }
        });
    }

    @JavascriptInterface
    public void thirdMethodCall(final String method, final String param) {
        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaldenorSDK.ins().third.thirdMethodCall(method, param);
            }
        });
    }

    @JavascriptInterface
    public String getPayFlag() {
        return RaldenorSDK.ins().gameController.getPayFlag();
    }
}
