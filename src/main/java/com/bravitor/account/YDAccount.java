/*
 * Singleton that passes a game's lifecycle, login, logout, pay and role-data calls on to
 * BraviTorSDK, and handles exit through MiCommplatform. init must run first: it stores the
 * activity, app id, open key and callback in static fields, and exit does nothing while the
 * activity is still null. Many hooks are empty or only log their arguments. The isFinished flag
 * blocks a second exit request while one is pending, and it is cleared again when the exit
 * callback reports any code other than 10001.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.u8.sdk.SdkConfig;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;

public class YDAccount {
    private static YDAccount instance;
    /**
     * Set by init and read by exit and exitXiaomi, so exit does nothing before init has run.
     */
    public static Activity ydActivity;
    public static String ydAppId;
    public static String ydOpenKey;
    private YDAccount() {
    }
    //单例模式（获取YDAccount实例）
    public static YDAccount getInstance(){
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new YDAccount();
        }
        return instance;
    }

    /**
     * 生命周期
     */
    //生命周期（onStart）
    public void onStart() {
    }

    //生命周期（onStop）
    public void onStop() {
    }

    //生命周期（onDestroy）
    public void onDestroy() {
        // Among the lifecycle hooks, only onDestroy reaches BraviTorSDK; the others have empty
        // bodies.
        BraviTorSDK.getInstance().onDestroy();
    }

    //生命周期（onNewIntent）
    public void onNewIntent(Intent intent) {

    }

    //生命周期（onRestart）
    public void onRestart() {
    }

    //生命周期（onActivityResult）
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //生命周期（onPause）
    public void onPause(Activity activity) {
    }

    //生命周期（onResume）
    public void onResume(Activity activity) {
    }

    public void exit() {
        if (ydActivity != null) {
            exitXiaomi();
        }
    }

    /**
     * Blocks overlapping exit requests: it is set before miAppExit and reset when the exit
     * callback does not report 10001.
     */
    private boolean isFinished = false;

    public void exitXiaomi() {
        Log.e("hz", "exitXiaomi");
        if (isFinished) {
            Log.e("hz", "isFinished return");
            return;
        }

        // Set before calling miAppExit, so a repeated call returns early until onExit runs.
        isFinished = true;
        MiCommplatform.getInstance().miAppExit(ydActivity, new OnExitListner() {

            @Override
            public void onExit(int code) {
                Log.e("hz", "MiErrorCode.MI_XIAOMI_EXIT : " + code);
                // Only code 10001 finishes the activity and then ends the whole process.
                if (code == 10001) {
                    Log.e("hz", "MI_XIAOMI_EXITa");
                    ydActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Log.e("hz", "MI_XIAOMI_EXITb");
                } else {
                    // Any other code allows exit again, so a later exit call shows the exit flow
                    // once more.
                    isFinished = false;
                }
            }
        });
    }


    /**
     * 获取渠道信息
     */
    public String getChannelInfo() {
        // Gives the same value as the Context overload below, which also logs it.
        return SdkConfig.CHANNEL;
    }

    public String getChannelInfo(Context context) {
        Log.e("hz", "getChannelInfo :" + SdkConfig.CHANNEL);
        return SdkConfig.CHANNEL;
    }

    /**
     * 上传接口
     */
    public void submitExtraData(String params) {
        Log.e("hz", "userInfo:" + params);
        // The params string goes on unchanged as a role-creation event.
        BraviTorSDK.getInstance().onEventCreateRole(params);
    }

    /**
     * 权限申请
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.e("hz", "grantResults = " + grantResults);
        Log.e("hz", "requestCode = " + requestCode);
        Log.e("hz", "permissions = " + permissions);
    }

    /**
     * Static, so all callers share the callback given to init, and each later init call replaces
     * it.
     */
    public static YDCallBack mYDCallBack;

    //初始化（init）
    public void init(Activity activity, String appId, String openKey,YDCallBack callBack) {
        mYDCallBack = callBack;
        ydActivity = activity;
        ydAppId = appId;
        ydOpenKey = openKey;
        // The fields are assigned before initSDK, so exit can use ydActivity from this point on.
        BraviTorSDK.getInstance().initSDK(ydActivity,mYDCallBack);
    }

    /**
     * Only logs the id; this method initializes nothing, and neither do initReYun or
     * initTouTiaoData.
     */
    public void initDataEye(Activity activity, String dataEyeId) {
        Log.e("hz", "dataEyeId = " + dataEyeId);
    }

    public void initReYun(Activity activity, String key) {
        Log.e("hz", "reYunAppKey: " + key);
    }

    public void initTouTiaoData(Activity activity, int touTiaoId) {
        Log.e("hz", "touTiaoId = " + touTiaoId);
    }

    //登录（login）
    public void login(Activity activity) {
        // The activity argument is not passed on, because BraviTorSDK.login is called with no
        // arguments.
        BraviTorSDK.getInstance().login();
    }

    public void goRealName(Activity activity) {
        return;
    }


    public void logout(Activity activity) {
        BraviTorSDK.getInstance().logout();
    }

    //支付（pay）

    public void pay(Context ctx, String orderId, String orderName,
                    String userId, String productNo, int price,
                    String userpara, String payTitle) {
        // ctx and payTitle are not passed on; the other six arguments go through in the same
        // order.
        BraviTorSDK.getInstance().pay(orderId, orderName, userId, productNo, price, userpara);
    }

    public boolean bindGameUserId(final String strGameUserId) {
        // Always reports that no game user id was bound.
        return false;
    }
}
