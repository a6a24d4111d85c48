// Stand-in for the Xiaomi game-center SDK (sign-in, billing and exit dialog; not to be had here).
// Only the members the app calls. Answers come on the main looper, as the SDK's own screens would
// close: sign-in about two seconds later with the account named by the system properties mi.uid and
// mi.nickname (a fresh session id), or a cancel code without mi.uid; pay always answers unpaid; the
// exit dialog answers exit confirmed.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_CANCELED = -12;
    public static final int PAY_NOT_PAID = -18004;
    public static final int EXIT_CONFIRMED = 10001;
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        Log.i(TAG, "Init");
        getInstance().main.post(() -> {
            listener.finishInitProcess(new ArrayList<>(), 0);
            listener.onMiSplashEnd();
        });
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String uid = System.getProperty("mi.uid", "");
        String nickname = System.getProperty("mi.nickname", "");
        main.postDelayed(() -> {
            if (uid.isEmpty()) {
                listener.finishLoginProcess(LOGIN_CANCELED, null);
            } else {
                listener.finishLoginProcess(0, new MiAccountInfo(uid, nickname, UUID.randomUUID().toString()));
            }
        }, 2000);
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + info);
        main.post(() -> listener.finishPayProcess(PAY_NOT_PAID));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        main.post(() -> listener.onExit(EXIT_CONFIRMED));
    }
}
