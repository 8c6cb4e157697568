/*
 * Keeps one SQLiteOpenHelper at a time, opened on a database file named after an account, with a
 * single user table that UserDao reads and writes. getInstance builds it lazily from the account
 * saved under userAccount and rebuilds it when the application context changes. changeDBHelper
 * closes it and opens another account's file instead.
 */
package com.talvifen.doorapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.library.util.SPManager;

/**
 * 每个账号一个数据库文件：<userAccount>_ebei.db
 */
public class CommonDBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static CommonDBHelper instance;
    private final Context context;
    private final String account;

    private CommonDBHelper(Context context, String account) {
        super(context, account + "_ebei.db", null, DB_VERSION);
        this.context = context;
        this.account = account;
    }

    /**
     * 当前账号的数据库，启动时为上次保存的账号
     */
    public static synchronized CommonDBHelper getInstance() {
        Context context = EbeiApplication.getContext();
        // Contexts are compared by reference, so a different object closes the old helper before a
        // new one replaces it.
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new CommonDBHelper(context, SPManager.getInstance(context).get("userAccount", ""));
        }
        return instance;
    }

    /**
     * 切换到账号account的数据库
     */
    public static synchronized void changeDBHelper(String account) {
        CommonDBHelper helper = getInstance();
        // Switching to the same account keeps the open helper; any other account closes it first.
        if (!helper.account.equals(account)) {
            helper.close();
            instance = new CommonDBHelper(EbeiApplication.getContext(), account);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, login_status TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
