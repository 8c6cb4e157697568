/*
 * A singleton over one private SharedPreferences file, tied to the application context it was
 * built from. getInstance rebuilds the instance when a different Application is passed. The put
 * and remove methods call commit, which writes synchronously, so a get after put returns the new
 * value.
 */
package com.talvifen.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存储，所有键值保存在同一个SharedPreferences文件中。
 */
public class SPManager {
    private static final String SP_NAME = "ebei_sp";
    private static SPManager instance;
    private final Context appContext;
    private final SharedPreferences sp;

    private SPManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPManager getInstance(Context context) {
        // 应用重建（如测试中）后换用新的Application
        if (instance == null || context != null && instance.appContext != context.getApplicationContext()) {
            instance = new SPManager(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, String value) {
        // commit's success flag is discarded here and in the other put and remove methods.
        sp.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }
}
