// Stand-in for Xiaomi's MiPush client (a push service not to be had here): logs, no network.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush appId=" + appId);
    }

    public static void setUserAccount(Context context, String account, String category) {
        Log.i(TAG, "setUserAccount " + account);
    }
}
