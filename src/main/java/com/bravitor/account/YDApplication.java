/*
 * Application subclass that, when the process starts, keeps a static reference to itself, loads
 * SdkConfig and initializes MiCommplatform as an online app, using the app id and key read from
 * SdkConfig. Both init callbacks are empty, so nothing here waits for the SDK to finish or reacts
 * when it does.
 */
package com.bravitor.account;

import android.app.Application;

import com.u8.sdk.SdkConfig;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import java.util.List;

public class YDApplication extends Application {
    public  static Application ydApplication;
    @Override
    public void onCreate() {
        super.onCreate();
        ydApplication = this;

        // Runs before the SdkConfig values below are read.
        SdkConfig.initConfig(this);

        //小米SDK
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(SdkConfig.XIAOMI_APPID);
        appInfo.setAppKey(SdkConfig.XIAOMI_APPKEY);
        appInfo.setAppType(MiAppType.online);
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> loginMethod, int gameConfig) {

            }

            @Override
            public void onMiSplashEnd() {

            }
        });

    }
}
