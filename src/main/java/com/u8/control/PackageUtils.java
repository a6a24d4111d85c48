/*
 * Helpers for SDK requests: form text from a map, a JSON text of device and app fields, the
 * ANDROID_ID kept as oaid, and an optional native library load.
 */
package com.u8.control;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils {
    /** The device's advertising identifier; no OAID service here, so the device's ANDROID_ID. */
    public static String oaid = "";

    /** "k=v&k=v" in key order, the values as given. */
    public static String mapToString(Map<String, ?> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys, so {sign, appID, json} becomes appID=..&json=..&sign=..;
        // callers URL-encode values beforehand, as YDTool does. A null key makes the copy throw.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // A null value is written as the text null.
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    /** A JSON object text about the device and the app. */
    public static String buildExt(Activity activity) {
        JSONObject ext = new JSONObject();
        try {
            // Settings.Secure may return null here, which leaves androidId out of the JSON.
            ext.put("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            ext.put("brand", Build.BRAND);
            ext.put("model", Build.MODEL);
            ext.put("osVersion", Build.VERSION.RELEASE);
            ext.put("packageName", activity.getPackageName());
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            ext.put("versionName", info.versionName);
        } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("hz", "buildExt: " + e);
        }
        return ext.toString();
    }

    public static void initMiitHelper(Activity activity) {
        // oaid stays empty until this runs.
        oaid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void loadLibrary(Activity activity) {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (UnsatisfiedLinkError e) {
            Log.w("hz", "no OAID helper library: " + e.getMessage());
        }
    }
}
