/*
 * Keeps chat messages in a per-server, per-account SQLite file behind one shared instance:
 * getMyDbHelper returns null until initMyDBHelper has run, and each instance names its file from
 * the serverip and account values read once from the userInfo preferences. Insert, query and
 * delete all synchronize on the instance.
 */
package com.pelrivex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper {

    private static MyDBHelper s_MyDBHelper = null;

    /**
     * Each call replaces the shared instance, so after the stored server or account changes this
     * must run again to switch database files.
     */
    public static synchronized void initMyDBHelper(Context context) {
        s_MyDBHelper = new MyDBHelper(context);
    }

    public static synchronized MyDBHelper getMyDbHelper() {
        return s_MyDBHelper;
    }

    private SQLiteOpenHelper openHelper;

    private SharedPreferences sp;

    public MyDBHelper(Context context) {
        sp = context.getSharedPreferences(
                "userInfo",
                Context.MODE_PRIVATE);

        String serverip = sp.getString(
                "serverip", "");
        String userAccount = sp.getString(
                "account", "");

        // Server address and account are joined directly, so each pair gets its own file.
        String file_name = serverip + userAccount + "_hcvsapp.db";

        openHelper = new SQLiteOpenHelper(context, file_name, null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Columns have no declared types, which SQLite accepts, storing each value with
                // the type it was bound as.
                db.execSQL("create table chat (chatSendUser, chatReceiveUser, chatDate, chatContext)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {

            }
        };
    }

	/*
     * =====================================聊天处理==========================
	 * ================
	 */

    public synchronized void insertChat(String send, String receive,
                                        String date, String context) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        db.execSQL(
                "insert into chat(chatSendUser, chatReceiveUser, chatDate, chatContext) values(?,?,?,?)",
                new Object[]{send, receive, date, context});
    }

    public synchronized Cursor getMyChat(String senduser, String getUser) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // AND binds tighter than OR, so this returns rows sent from senduser to getUser plus every
        // row sent by getUser; the caller owns and must close the Cursor.
        String sql = "select chatSendUser, chatReceiveUser, chatDate,chatContext from chat where chatSendUser=? and chatReceiveUser=? or chatSendUser=?";
        return db.rawQuery(sql, new String[]{senduser, getUser, getUser});
    }

    public synchronized void delMessage(String getter) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // Removes every message in which getter is the sender or the receiver.
        db.execSQL("delete from chat where chatReceiveUser=? or chatSendUser=?",
                new Object[]{getter, getter});
    }

    public synchronized void delMessage() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        db.execSQL("delete from chat");
    }

}
