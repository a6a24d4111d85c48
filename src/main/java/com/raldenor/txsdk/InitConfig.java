/*
 * Looks up host settings by key, loading the properties file on the first call. A key that is not
 * there gives an empty string.
 */
package com.raldenor.txsdk;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The host's settings, read once from assets/raldenor_settings.properties. */
public class InitConfig {
    private static Properties settings;

    public static synchronized String getSetting(String key) {
        // synchronized makes the first load happen once. A failed load leaves settings empty and
        // is not retried, so every key then answers empty.
        if (settings == null) {
            settings = new Properties();
            // Needs RaldenorSDK.init to have run first, since base supplies the context.
            try (InputStream in = RaldenorSDK.ins().base.context.getAssets().open("raldenor_settings.properties")) {
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                com.raldenor.txsdk.utils.MyLogger.e("raldenor_settings.properties: " + e);
            }
        }
        return settings.getProperty(key, "");
    }
}
