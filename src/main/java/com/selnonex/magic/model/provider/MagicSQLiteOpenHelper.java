/*
 * Creates and upgrades the SQLite database that holds articles, article content and user info, and
 * exposes the table and column names that other code uses to query it. getInstance builds one
 * helper on its first call, choosing a constructor by platform level, and returns that same helper
 * afterwards. SQLiteOpenHelper calls onCreate when the file has no schema yet and onUpgrade when
 * the stored version is below DATABASE_VERSION. Both run CREATE statements built from the nested
 * name classes, so renaming a column there changes the generated SQL.
 */
package com.selnonex.magic.model.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.BaseColumns;

import com.selnonex.magic.utils.LogUtils;

public class MagicSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = MagicSQLiteOpenHelper.class
            .getSimpleName();

    /**
     * This is also the database name passed to SQLiteOpenHelper, so changing it opens an empty
     * database in a new file instead of the existing one.
     */
    public static final String DATABASE_FILE_NAME = "magic.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
     * as oldVersion and this value as newVersion; a device still on version 1 gets onUpgrade(db,
     * 1, 5).
     */
    private static final int DATABASE_VERSION = 5;

    private static MagicSQLiteOpenHelper sInstance;

    private final Context mContext;

    /**
     * Builds the helper only when none is cached, so later calls ignore ctx and the first caller's
     * application context is the one kept.
     */
    public static MagicSQLiteOpenHelper getInstance(Context ctx) {

        if (sInstance == null) {
            // Because the application context is passed, the cached helper holds the application
            // rather than the caller's activity or service.
            sInstance = newInstance(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private static MagicSQLiteOpenHelper newInstance(Context ctx) {
        // The constructor that takes a DatabaseErrorHandler exists only from API 11, so older
        // devices use the four-argument one.
        if (Build.VERSION.SDK_INT < 11) {
            return newInstancePreHoneycomb(ctx);
        } else {
            return newInstancePostHoneycomb(ctx);
        }
    }

    /*
     * Pre Honeycomb.
     */
    private static MagicSQLiteOpenHelper newInstancePreHoneycomb(Context ctx) {
        return new MagicSQLiteOpenHelper(ctx, DATABASE_FILE_NAME, null,
                DATABASE_VERSION);
    }

    private MagicSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /*
     * Post Honeycomb.
     */
    @TargetApi(11)
    private static MagicSQLiteOpenHelper newInstancePostHoneycomb(Context ctx) {
        return new MagicSQLiteOpenHelper(ctx, DATABASE_FILE_NAME, null,
                DATABASE_VERSION, new DefaultDatabaseErrorHandler());
    }

    @TargetApi(11)
    private MagicSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mContext = context;
    }

    /*
     * SQL Statements.
     */
    private static final String SQL_CREATE_TABLE_ARTICLE = "CREATE TABLE IF NOT EXISTS "
            + ARTICLE.TABLE_NAME
            + " ( "
            + ARTICLE._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ARTICLE.TITLE
            + " TEXT, "
            + ARTICLE.SUMMARY
            + " TEXT, "
            + ARTICLE.AUTHOR
            + " TEXT, "
            + ARTICLE.PATH
            + " TEXT UNIQUE, "
            + ARTICLE.TAGS
            + " TEXT, "
            + ARTICLE.COUNT
            + " INTEGER, "
            + ARTICLE.SOURCEID
            + " INTEGER ,"
            + ARTICLE.DATE + " TEXT  );";

    /**
     * contents is keyed by its path text, so each path holds at most one content row.
     */
    private static final String SQL_CREATE_TABLE_CONTENT = "CREATE TABLE IF NOT EXISTS "
            + CONTENT.TABLE_NAME
            + " ( "
            + CONTENT.PATH
            + " TEXT PRIMARY KEY, "
            + CONTENT.CONTENT
            + " TEXT,"
            + CONTENT.CPATH
            + " TEXT  );";
    
    /**
     * userinfo is keyed by uid, and every other column, the counts included, is stored as TEXT.
     */
    private static final String SQL_CREATE_TABLE_USERINFO = "CREATE TABLE IF NOT EXISTS "
            + USERINFO.TABLE_NAME
            + " ( "
            + USERINFO.UID
            + " TEXT PRIMARY KEY, "
            + USERINFO.PENNAME
            + " TEXT,"
            + USERINFO.GRADE
            + " TEXT, "
            + USERINFO.SEX
            + " TEXT, "
            + USERINFO.PIC
            + " TEXT, "
            + USERINFO.FANS
            + " TEXT, "
            + USERINFO.INTES
            + " TEXT, "
            + USERINFO.FOLLS + " TEXT );";

    /**
     * Neither index statement has IF NOT EXISTS, so each may only run while its index is absent,
     * as in onCreate on a new file.
     */
    private static final String SQL_CREATE_INDEX_ARTICLE_PATH = "CREATE INDEX IDX_ARTICLE_PATH "
            + " ON " + ARTICLE.TABLE_NAME + " ( " + ARTICLE.PATH + " );";

    private static final String SQL_CREATE_INDEX_CONTENT_PATH = "CREATE INDEX IDX_CONTENT_PATH "
            + " ON " + CONTENT.TABLE_NAME + " ( " + CONTENT.PATH + " );";

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.LOGD(TAG, "onCreate");
        // articles gets an autoincrement _id and a UNIQUE path, so inserting a second row with an
        // existing path breaks the constraint. Each index is created right after its table,
        // because CREATE INDEX fails on a table that does not exist yet.
        db.execSQL(SQL_CREATE_TABLE_ARTICLE);
        db.execSQL(SQL_CREATE_INDEX_ARTICLE_PATH);
        db.execSQL(SQL_CREATE_TABLE_CONTENT);
        db.execSQL(SQL_CREATE_INDEX_CONTENT_PATH);
        db.execSQL(SQL_CREATE_TABLE_USERINFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGD(TAG, "onUpgrade() from " + oldVersion + " to "
                + newVersion);
        // Only databases older than version 2 lack the updateTime column: an upgrade from 1 adds
        // it, while an upgrade from 3 skips this step.
        if (oldVersion < 2) {
            db.execSQL("alter table " + ARTICLE.TABLE_NAME + " add column " + ARTICLE.DATE + " TEXT;");
        }
        // This runs on every upgrade, and IF NOT EXISTS makes it do nothing when userinfo already
        // exists, so that table's rows are kept.
        db.execSQL(SQL_CREATE_TABLE_USERINFO);
    }

    /*
     * Table Definitions.
     */

    public static class ARTICLE {
        public static final String TABLE_NAME = "articles";

        public static final String _ID = BaseColumns._ID;
        public static final String TITLE = "title";
        public static final String SUMMARY = "summary";
        public static final String AUTHOR = "author";
        public static final String PATH = "path";
        public static final String TAGS = "tags";
        public static final String COUNT = "count";
        public static final String SOURCEID = "sourceId";
        public static final String DATE = "updateTime";

        /**
         * Comma-joined list of all nine article columns in the order the table declares them,
         * starting "_id, title, summary".
         */
        public static String ALL_PROJECT = _ID + ", " + TITLE + ", " + SUMMARY
                + ", " + AUTHOR + ", " + PATH + ", " + TAGS + ", " + COUNT
                + ", " + SOURCEID + ", " + DATE;
    }

    public static class CONTENT {
        public static final String TABLE_NAME = "contents";

        public static final String PATH = "path";
        public static final String CONTENT = "content";
        public static final String SOURCE = "source";
        public static final String CPATH = "cpath";
    }

    /**
     * Holds only column names and no TABLE_NAME, and none of the CREATE statements above builds a
     * table from it.
     */
    public static class SUMMARY {
        public static final String SUMMARY = "summary";
        public static final String TITLE = "title";
        public static final String AUTHOR = "author";
        public static final String _ID = BaseColumns._ID;
        public static final String PATH = "path";
        public static final String TAGS = "tags";
        public static final String COUNT = "count";
        public static final String SOURCEID = "sourceId";
        public static final String VISITED = "visited";
        public static final String START = "start";
        public static final String ROW = "row";
        public static final String DATE = "updateTime";
        public static final String TOTALCOUNT = "totalCount";
        public static final String FAVOURITE = "favourite";
        public static final String RELATED = "related";
    }
        
    public static class USERINFO {
        public static final String TABLE_NAME = "userinfo";

        public static final String UID = "uid";
        public static final String PENNAME = "penName";
        public static final String GRADE = "grade";
        public static final String SEX = "sex";
        public static final String PIC = "pic";
        public static final String FANS = "fansNums";
        public static final String INTES = "inteNums";
        public static final String FOLLS = "followNums";
        
    }
}
