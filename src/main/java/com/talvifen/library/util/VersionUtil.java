/*
 * Reads this app's version name and version code from the package manager. When the lookup throws,
 * the name is "" and the code is 0.
 */
package com.talvifen.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A null versionName is turned into "".
        return info == null ? "" : StringUtil.getDefaultString(info.versionName);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Any exception, including the package not being found, becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
