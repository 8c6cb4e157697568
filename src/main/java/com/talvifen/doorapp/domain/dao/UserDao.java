/*
 * Stores each User as Gson JSON in the user table of whichever account database CommonDBHelper
 * currently holds, one row per account, with the login status kept in its own column.
 */
package com.talvifen.doorapp.domain.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.talvifen.doorapp.db.CommonDBHelper;
import com.talvifen.doorapp.domain.User;

/**
 * 用户表：按账号保存用户信息与登录状态
 */
public class UserDao {
    private static final UserDao instance = new UserDao();
    private final Gson gson = new Gson();

    public static UserDao getInstance() {
        return instance;
    }

    public User getUserByAccount(String account) {
        SQLiteDatabase db = CommonDBHelper.getInstance().getReadableDatabase();
        // Columns are read by position: index 0 is data and index 1 is login_status. When no row
        // matches, the method returns null.
        try (Cursor cursor = db.query("user", new String[]{"data", "login_status"}, "account = ?", new String[]{account}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = gson.fromJson(cursor.getString(0), User.class);
            // The column value overrides whatever loginStatus the JSON held, so setUserLogout
            // takes effect without rewriting data.
            user.setLoginStatus(cursor.getString(1));
            return user;
        }
    }

    public void insertOrUpdate(User user) {
        ContentValues values = new ContentValues();
        values.put("account", user.getUserAccount());
        values.put("login_status", user.getLoginStatus());
        values.put("data", gson.toJson(user));
        // account is the primary key, so a second save for the same account replaces the whole
        // row.
        CommonDBHelper.getInstance().getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setUserLogout(String account) {
        ContentValues values = new ContentValues();
        values.put("login_status", "0");
        CommonDBHelper.getInstance().getWritableDatabase().update("user", values, "account = ?", new String[]{account});
    }
}
