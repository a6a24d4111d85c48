/*
 * Reads the channel name from the manifest's application meta-data. It gives an empty string when
 * the meta-data, the key or the package lookup is missing.
 */
package com.u8.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravitor.account.YDApplication;

/** The channel named by the application's meta-data YD_CHANNEL in the manifest. */
public class MutilChannelPackageUtils {

    public static String getChannelFromMeta() {
        // Uses the context held in YDApplication.ydApplication.
        return getChannelFromMeta(YDApplication.ydApplication);
    }

    public static String getChannelFromMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A value the manifest stores as a number is not a String, so getString gives the
            // default "" for it too.
            return info.metaData == null ? "" : info.metaData.getString("YD_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
