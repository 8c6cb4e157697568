/*
 * Helpers that check connectivity and locate the app's private directories. Each directory getter
 * creates its directory when it is missing and returns its absolute path as a string.
 */
package com.talvifen.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class CommonUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns false when there is no connectivity service, no active network, or an active
        // network that is not connected.
        return info != null && info.isConnected();
    }

    public static String getCacheFile(Context context) {
        return mkdirs(context.getCacheDir());
    }

    public static String getFile(Context context) {
        return mkdirs(context.getFilesDir());
    }

    public static String getFile(Context context, String folder) {
        return mkdirs(new File(context.getFilesDir(), folder));
    }

    public static String getExternalCacheFile(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and then the
        // internal cache directory is used.
        return mkdirs(dir == null ? context.getCacheDir() : dir);
    }

    public static String getExternalCacheFile(Context context, String folder) {
        // The folder is placed under whichever cache directory the call above chose.
        return mkdirs(new File(getExternalCacheFile(context), folder));
    }

    private static String mkdirs(File dir) {
        if (!dir.exists()) {
            // The boolean result of mkdirs is not checked, so the path is returned whether or not
            // creation succeeded.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
