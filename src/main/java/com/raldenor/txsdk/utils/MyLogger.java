/*
 * Writes info, warning and error lines to the Android log under the single tag Raldenor.
 */
package com.raldenor.txsdk.utils;

import android.util.Log;

public class MyLogger {
    private static final String TAG = "Raldenor";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
