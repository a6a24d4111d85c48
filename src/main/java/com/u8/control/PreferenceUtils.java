/*
 * Static getters and setters over one private SharedPreferences file, yd_sdk. initPreferenceUtils
 * must run first; until then preferences is null and every call throws. Setters use apply, so
 * reads see a new value at once while the disk write finishes in the background.
 */
package com.u8.control;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values kept in the app's SharedPreferences. */
public class PreferenceUtils {
    private static SharedPreferences preferences;

    public static void initPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("yd_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getPrefString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
