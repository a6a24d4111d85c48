/*
 * initConfig fills the static settings from the properties file, and each setting is empty until
 * then. A missing or unreadable file is logged and leaves every setting empty, since each lookup
 * has an empty default. A later call reloads every field.
 */
package com.u8.sdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The SDK settings, read from assets/sdk_config.properties. */
public class SdkConfig {
    public static String XIAOMI_APPID = "";
    public static String XIAOMI_APPKEY = "";
    public static String CHANNEL = "";
    public static String ACTIONG_DEVICE_ACTIVE = "";
    public static String ACTIONG_GETORDER = "";
    public static String ACTIONG_REPORTLOGIN = "";
    public static String ACTIONG_CREATE_ROLE = "";
    public static String ACTION_AGREEMENT_URL = "";
    public static String ACTION_YINSI_URL = "";
    /**
     * The address YDTool posts chat checks to.
     */
    public static String ACTION_CHECK_WORDS = "";

    public static void initConfig(Context context) {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("sdk_config.properties")) {
            // Read through a UTF-8 reader, so non-ASCII values load as written; Properties.load on
            // a raw stream would decode ISO-8859-1.
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("hz", "sdk_config.properties: " + e);
        }
        XIAOMI_APPID = p.getProperty("XIAOMI_APPID", "");
        XIAOMI_APPKEY = p.getProperty("XIAOMI_APPKEY", "");
        CHANNEL = p.getProperty("CHANNEL", "");
        ACTIONG_DEVICE_ACTIVE = p.getProperty("ACTIONG_DEVICE_ACTIVE", "");
        ACTIONG_GETORDER = p.getProperty("ACTIONG_GETORDER", "");
        ACTIONG_REPORTLOGIN = p.getProperty("ACTIONG_REPORTLOGIN", "");
        ACTIONG_CREATE_ROLE = p.getProperty("ACTIONG_CREATE_ROLE", "");
        ACTION_AGREEMENT_URL = p.getProperty("ACTION_AGREEMENT_URL", "");
        ACTION_YINSI_URL = p.getProperty("ACTION_YINSI_URL", "");
        ACTION_CHECK_WORDS = p.getProperty("ACTION_CHECK_WORDS", "");
    }
}
