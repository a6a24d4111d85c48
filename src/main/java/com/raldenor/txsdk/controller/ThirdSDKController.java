package com.raldenor.txsdk.controller;

import android.os.Bundle;

import com.raldenor.txsdk.RaldenorSDK;

/** Hands the host's calls to the third-party proxy and its login result to the game. */
public class ThirdSDKController {
    public IThirdProxy proxy;

    /** A user enters the game; null means no login (the proxy has shown the login button). */
    public void thirdSDKLoginResult(Bundle user) {
        if (user != null) {
            RaldenorSDK.ins().gameController.doing();
        }
    }

    public void thirdMethodCall(String method, String param) {
        proxy.methodInvoke(method, param);
    }

    public void thirdStartPay(String data) {
        proxy.startPay(data);
    }

    public String getEnterLink() {
        return proxy.getEnterLink();
    }
}
