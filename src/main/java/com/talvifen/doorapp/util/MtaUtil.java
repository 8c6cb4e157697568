/*
 * Thin wrappers over StatService: starting it with the app version name, and binding or unbinding
 * the user account together with a "login" or "logout" key-value event that carries the account.
 */
package com.talvifen.doorapp.util;

import android.content.Context;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.library.util.StringUtil;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 腾讯移动分析(MTA)统计
 */
public class MtaUtil {
    private static final String MTA_APP_KEY = "YOUR_MTA_APP_KEY";

    public static void startMTA(Context context) {
        StatService.startStatService(context, MTA_APP_KEY, BuildConfig.VERSION_NAME);
    }

    public static void doLogin(Context context, String account) {
        StatService.reportAccount(context, account);
        Properties properties = new Properties();
        // Properties is a Hashtable and throws on a null value; the account goes through
        // StringUtil.getDefaultString before it is stored.
        properties.setProperty("account", StringUtil.getDefaultString(account));
        StatService.trackCustomKVEvent(context, "login", properties);
    }

    public static void doLogout(Context context) {
        Properties properties = new Properties();
        properties.setProperty("account", StringUtil.getDefaultString(EbeiApplication.getUserAccount()));
        // The event is sent before removeAccount, while the account is still bound.
        StatService.trackCustomKVEvent(context, "logout", properties);
        StatService.removeAccount(context);
    }
}
