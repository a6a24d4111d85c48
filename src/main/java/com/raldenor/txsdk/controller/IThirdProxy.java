/*
 * The host calls initSDK first and preSDKLogin from its callback. The other methods carry page
 * commands, pay data and main-activity events to the SDK.
 */
package com.raldenor.txsdk.controller;

import android.content.Intent;
import android.os.Bundle;

import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/** A third-party account and pay SDK plugged into the host. */
public interface IThirdProxy {
    void onMainActivityCreate(Bundle savedInstanceState);

    /**
     * The callback must be called once the SDK is ready, since login starts from it.
     */
    void initSDK(RaldeNorCallBackListener<Void> callBackListener);

    void preSDKLogin();

    void loginOut(String param);

    void startPay(String data);

    void methodInvoke(String method, String param);

    String getEnterLink();

    String getPayFlag();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Intent intent);

    void onActivityBackPress();

    void onActivityRestart();
}
