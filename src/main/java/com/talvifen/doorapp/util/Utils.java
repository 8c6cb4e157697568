/*
 * Keeps the Application passed to init in a static field, which stays null until init runs.
 */
package com.talvifen.doorapp.util;

import android.app.Application;

/**
 * 工具类的初始化：保存Application
 */
public class Utils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
