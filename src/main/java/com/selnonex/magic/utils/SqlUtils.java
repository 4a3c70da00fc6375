/*
 * Stores and reads logged-in user profiles in the userinfo table of the app's SQLite database.
 * saveUserInfo uses isSave to decide between updating the row for an existing uid and inserting a
 * new one. getInfoStatu reads a row back into a LoginResult. Each method gets its database from
 * the MagicSQLiteOpenHelper instance for the given context.
 */
package com.selnonex.magic.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnonex.magic.model.Info;
import com.selnonex.magic.model.LoginResult;
import com.selnonex.magic.model.provider.MagicSQLiteOpenHelper;

public class SqlUtils {

    /**
     * Upserts the profile: an existing uid has its seven other columns updated, otherwise a full
     * row including uid is inserted. Exceptions from the insert are caught and printed.
     */
    public static void saveUserInfo(Context context, LoginResult result) {

        SQLiteDatabase db = MagicSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        if (isSave(context, result.data.uid)) {

            ContentValues values = new ContentValues();
            values.put("penName", result.data.penName);
            values.put("fansNums", result.data.fansNums);
            values.put("followNums", result.data.followNums);
            values.put("inteNums", result.data.inteNums);
            values.put("pic", result.data.pic);
            values.put("sex", result.data.sex);
            values.put("grade", result.data.grade);
            // The uid is matched through a bound argument rather than spliced into the clause.
            db.update("userinfo", values, "uid=?", new String[] { result.data.uid });

        } else {
            try {
                ContentValues values = new ContentValues();

                values.put("uid", result.data.uid);
                values.put("penName", result.data.penName);
                values.put("fansNums", result.data.fansNums);
                values.put("followNums", result.data.followNums);
                values.put("inteNums", result.data.inteNums);
                values.put("pic", result.data.pic);
                values.put("sex", result.data.sex);
                values.put("grade", result.data.grade);

                db.insert("userinfo", null, values);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns a LoginResult whose Info is always non-null. Its fields stay unset when no row
     * matches uid, and only the first matching row is copied.
     */
    public static LoginResult getInfoStatu(Context context, String uid) {
        SQLiteDatabase db = MagicSQLiteOpenHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("userinfo", new String[] { "uid", "penName", "fansNums",
                "followNums", "inteNums", "pic", "sex", "grade" }, "uid = ? ", new String[] { uid }, null,
                null, null);
        LoginResult result = new LoginResult();
        result.data = new Info();

        if (cursor.moveToNext()) {

            int uid1 = cursor.getColumnIndex("uid");
            int penName = cursor.getColumnIndex("penName");
            int fansNums = cursor.getColumnIndex("fansNums");
            System.out.println(uid1 + penName + fansNums);

            result.data.uid = cursor.getString(cursor.getColumnIndex("uid"));
            result.data.penName = cursor.getString(cursor.getColumnIndex("penName"));
            result.data.fansNums = cursor.getString(cursor.getColumnIndex("fansNums"));
            result.data.followNums = cursor.getString(cursor.getColumnIndex("followNums"));
            result.data.inteNums = cursor.getString(cursor.getColumnIndex("inteNums"));
            result.data.pic = cursor.getString(cursor.getColumnIndex("pic"));
            result.data.sex = cursor.getString(cursor.getColumnIndex("sex"));
            result.data.grade = cursor.getString(cursor.getColumnIndex("grade"));

        }
        // The cursor is closed before returning, whether or not a row was found.
        cursor.close();

        return result;
    }

    /**
     * Returns true when at least one userinfo row has this uid, closing the cursor on both paths.
     */
    public static boolean isSave(Context context, String key) {

        SQLiteDatabase db = MagicSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = db.query("userinfo", new String[] { "uid" }, "uid = ? ", new String[] { key }, null,
                null, null);

        if (cursor.moveToNext()) {
            cursor.close();
            return true;

        }
        cursor.close();

        return false;
    }
}
