/*
 * Serves a content provider that mixes a local SQLite store with remote JSON requests. Each
 * incoming URI is mapped to an integer code by a static UriMatcher. query dispatches on that code
 * either to SQL against the articles and contents tables through the shared open helper, or to
 * CommonTask requests whose parsed results are copied row by row into in-memory MatrixCursors.
 * insert and delete take the table name from the URI's last path segment and notify observers on
 * change, and insert can be silenced with the parameter added by notify. onCreate must run first,
 * since it sets the helper that every database path uses.
 */
package com.selnonex.magic.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.model.ArticleinfoRequest;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.CategoryResult;
import com.selnonex.magic.model.article.ArticleResult;
import com.selnonex.magic.model.search.Result_;
import com.selnonex.magic.model.search.SearchRequest;
import com.selnonex.magic.model.search.SearchResult;
import com.selnonex.magic.utils.HttpUtil;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.MagicConfig;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

public class MagicProvider extends ContentProvider implements CommonTask.CommonTaskCallBack {

    private static final String TAG = MagicProvider.class.getSimpleName();
    /**
     * Must equal the authority the provider is registered under; the base URI, every content URI
     * and every matcher entry are built from it.
     */
    public static final String AUTHORITY = "com.selnonex.magic.model.provider.MagicProvider";
    public static final String QUERY_GROUP_BY = "QUERY_GROUP_BY";
    /**
     * 操作方式 是否通知更改方式 如果该属性不携带或者携带了属性为 true 则会发出通知，使用 notify(Uri uri,boolean notify) 控制 如果不需要通知则设置 notify=false
     */
    public static final String QUERY_NOTIFY = "QUERY_NOTIFY";
    public static final String FAVOURITE_ARTICLES = "favourite_articles";
    public static final String CATEGORY_ARTICLES = "categoryArticles";
    public static final String SEARCH = "search";
    public static final String SINGLE_FAV_ARTICLE = "single_fav_article";
    public static final String SINGLE_VISITED_ARTICLE = "single_visited_article";
    public static final String FAV_ARTICLES_COUNT = "fav_articles_count";
    public static final String TITLE = "title";
    public static final String CONTENT_URI_BASE = new StringBuilder().append("content://").append(AUTHORITY).toString();
    /**
     * The path is articles, not favourite_articles; that segment is what the matcher checks and
     * what getTableName returns as the table name for insert and delete.
     */
    public static final Uri CONTENT_URI_FAVOURITE_ARTICLES = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/articles").toString());
    public static final Uri CONTENT_URI_CONTENT = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/contents").toString());
    public static final Uri CONTENT_URI_SEARCH = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/search").toString());
    public static final Uri CONTENT_URI_CATEGORY_ARTICLES = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/categoryArticles").toString());
    public static final Uri CONTENT_URI_SINGLE_FAV_ARTICLE = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/single_fav_article").toString());
    public static final Uri CONTENT_URI_SINGLE_VISITED_ARTICLE = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/single_visited_article").toString());
    public static final Uri CONTENT_URI_FAV_COUNT = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/fav_articles_count").toString());

    public static final Uri TITLE_URI = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/title").toString());
    public static final Uri TITLE_URI_ADD = Uri.parse(new StringBuilder().append(CONTENT_URI_BASE).append("/title_add").toString());

    private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";
    /**
     * getType appends a path name to this prefix to form a directory MIME type.
     */
    private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";

    /**
     * MessageFormat template where {0} is the page size and {1} the offset, written into the SQL
     * text; e.g. a page size of 10 and offset 20 give LIMIT 10 OFFSET 20.
     */
    public static final String SQL_FAVOURITE_ARTICLES = "SELECT * FROM articles ORDER BY _id DESC  LIMIT {0} OFFSET {1} ";
    /**
     * Codes returned by URI_MATCHER.match; each is registered once in the static block and
     * dispatched in query's switch.
     */
    private static final int URI_TYPE_FAVOURITE_ARTICLES = 0;
    private static final int URI_TYPE_CONTENT = 1;
    private static final int URI_TYPE_SEARCH = 2;
    private static final int URI_TYPE_CATEGORY_ARTICLES = 3;
    private static final int URI_TYPE_SINGLE_FAV_ARTICLE = 4;
    private static final int URI_TYPE_SINGLE_VISITED_ARTICLE = 5;
    private static final int URI_TYPE_FAV_COUNT = 6;
    private static final int URI_TYPE_TITLE = 7;
    private static final int URI_TYPE_TITLE_ADD = 8;

    /**
     * NO_MATCH (-1) is the result for the root and any unregistered path, which getTableName and
     * the switch defaults rely on.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    protected MagicSQLiteOpenHelper mMagicSQLiteOpenHelper;

    static {
        // Each path is a single segment directly under the authority, so a URI with an extra
        // segment, such as a row id appended after articles, does not match.
        URI_MATCHER.addURI(AUTHORITY, "articles", URI_TYPE_FAVOURITE_ARTICLES);
        URI_MATCHER.addURI(AUTHORITY, "contents", URI_TYPE_CONTENT);
        URI_MATCHER.addURI(AUTHORITY, "search", URI_TYPE_SEARCH);
        URI_MATCHER.addURI(AUTHORITY, "categoryArticles", URI_TYPE_CATEGORY_ARTICLES);
        URI_MATCHER.addURI(AUTHORITY, "single_fav_article", URI_TYPE_SINGLE_FAV_ARTICLE);
        URI_MATCHER.addURI(AUTHORITY, "single_visited_article", URI_TYPE_SINGLE_VISITED_ARTICLE);
        URI_MATCHER.addURI(AUTHORITY, "fav_articles_count", URI_TYPE_FAV_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "title", URI_TYPE_TITLE);
        // Each code has its own path; both constants are referenced in getType and query, so keep
        // the registrations and the switch cases in step.
        URI_MATCHER.addURI(AUTHORITY, "title_add", URI_TYPE_TITLE_ADD);
    }
    /**
     * Serializes the request objects to JSON for the remote queries; one instance is reused for
     * every call.
     */
    Gson gson = new Gson();

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load; no database is opened yet, because
        // SQLiteOpenHelper opens it on the first getReadableDatabase or getWritableDatabase call.
        mMagicSQLiteOpenHelper = MagicSQLiteOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // E.g. the search URI gives vnd.android.cursor.dir/search; codes without a case and
        // unmatched URIs fall to default and yield null.
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_FAVOURITE_ARTICLES:
                type = TYPE_CURSOR_DIR + "articles";
                break;
            case URI_TYPE_CONTENT:
                type = TYPE_CURSOR_DIR + "contents";
                break;
            case URI_TYPE_SEARCH:
                type = TYPE_CURSOR_DIR + SEARCH;
                break;
            case URI_TYPE_CATEGORY_ARTICLES:
                type = TYPE_CURSOR_DIR + CATEGORY_ARTICLES;
                break;
            case URI_TYPE_TITLE:
                type = TYPE_CURSOR_DIR + TITLE;
                break;
            default:
                LogUtils.LOGD(TAG, "Unknown type ? " + uri.toString());
                type = null;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        System.out.println("insert uri");
        LogUtils.LOGD(TAG, "insert uri=" + uri + " values=" + values);
        String tableName;
        Uri ret = null;
        try {
            // The last path segment is the table, so CONTENT_URI_FAVOURITE_ARTICLES inserts into
            // articles and CONTENT_URI_CONTENT into contents.
            tableName = getTableName(uri);
            if (tableName == null) {
                LogUtils.LOGD(TAG, "insert() unknown uri ! " + uri.toString());
                return null;
            }
            // insertOrThrow throws on a constraint failure; the catch logs it and null is
            // returned, so callers get null for both unknown URIs and failed inserts.
            long rowId = mMagicSQLiteOpenHelper.getWritableDatabase().insertOrThrow(tableName, null, values);
            if (rowId != -1) {
                String notify = uri.getQueryParameter(QUERY_NOTIFY);
                // A missing QUERY_NOTIFY counts as true; any value other than the text true, such
                // as the false written by notify(uri, false), suppresses the notification.
                if (notify == null || "true".equals(notify)) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // Returns the new row's URI by appending its id, e.g. .../articles/42 for row 42.
                ret = uri.buildUpon().appendEncodedPath(String.valueOf(rowId)).build();
            }
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "insert Exception " + e.getMessage());
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.LOGD(TAG, "update uri=" + uri + " values=" + values + " selection=" + selection + " selectionArgs=" + Arrays.toString(selectionArgs));
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGD(TAG, "delete uri=" + uri + " selection=" + selection + " selectionArgs=" + Arrays.toString(selectionArgs));
        // No QUERY_NOTIFY check here; observers are notified whenever at least one row was
        // removed.
        String tableName = getTableName(uri);
        if (tableName == null) {
            LogUtils.LOGD(TAG, "delete() unknown uri ! " + uri.toString());
            return 0;
        }
        // A null selection removes every row of the table, as SQLiteDatabase.delete does.
        int res = mMagicSQLiteOpenHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
        if (res != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return res;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.LOGD(TAG, "query uri=" + uri + " selection=" + selection + " selectionArgs=" + Arrays.toString(selectionArgs) + " sortOrder=" + sortOrder);
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_FAVOURITE_ARTICLES: {
                System.out.println("URI_TYPE_FAVOURITE_ARTICLES");
                LogUtils.LOGD(TAG, "query() Favourite articles.");
                // Missing args set the offset to 0, i.e. the first page.
                if (selectionArgs == null || selectionArgs.length == 0) {
                    selectionArgs = new String[1];
                    selectionArgs[0] = "0";
                }
                // Counts the table's rows by reading all ids; the number is then written into the
                // SQL as a literal totalCount column on each row.
                Cursor countCursor = mMagicSQLiteOpenHelper.getReadableDatabase().rawQuery("SELECT _id FROM articles", null);
                int count = countCursor.getCount();
                countCursor.close();
                // the start offset is bound as a parameter both for the "start" column and for OFFSET
                String sql = "SELECT " + MagicSQLiteOpenHelper.ARTICLE.ALL_PROJECT
                        + " , 1 AS favourite , 15  AS row, ? AS start , "
                        + String.valueOf(count) + " AS totalCount FROM articles ORDER BY _id DESC LIMIT ? OFFSET ?";
                LogUtils.LOGD(TAG, "SQL => " + sql);
                // selectionArgs[0] is bound twice (start column and OFFSET) and the page size as
                // LIMIT; e.g. offset 15 with a page size of 15 returns the 16th to 30th rows by
                // descending _id, each with favourite 1, row 15, start 15 and the total.
                cursor = mMagicSQLiteOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{selectionArgs[0], String.valueOf(MagicConfig.FAVOURITE_COUNT_PER_PAGE), selectionArgs[0]});
                // Copied into a MatrixCursor so the database cursor is already closed when the
                // result is returned.
                cursor = convertToMatrix(cursor);
                break;
            }
            case URI_TYPE_CONTENT:
                System.out.println("URI_TYPE_CONTENT");
                // selectionArgs goes straight through as the bind values for the path lookup, so
                // it must hold exactly one value for the single placeholder.
                cursor = getArticleContent(selectionArgs);
                break;
            case URI_TYPE_SEARCH:
                System.out.println("URI_TYPE_SEARCH");
                LogUtils.LOGD(TAG, "query() search.");
                // Here selection carries the search text, not an SQL clause.
                cursor = search(uri, selection, selectionArgs);
                break;
            case URI_TYPE_CATEGORY_ARTICLES:
                System.out.println("URI_TYPE_CATEGORY_ARTICLES");
                LogUtils.LOGD(TAG, "query() Category Articles.");
                // Here selection names the remote action, and selectionArgs holds start, rows and
                // extra parameters.
                cursor = getCategoryArticles(uri, projection, selection, selectionArgs);
                break;
            case URI_TYPE_SINGLE_FAV_ARTICLE:
                System.out.println("URI_TYPE_SINGLE_FAV_ARTICLE");
                // selectionArgs[0] is the article path and must be present; the returned cursor
                // has a row only if that path is in articles, so getCount() > 0 means it is a
                // favourite.
                cursor = getCheckExistCursor("articles", "path", selectionArgs[0]);
                break;
            case URI_TYPE_SINGLE_VISITED_ARTICLE:
                System.out.println("URI_TYPE_SINGLE_VISITED_ARTICLE");
                // Same existence test against the contents table, which holds articles whose
                // content is already stored locally.
                cursor = getCheckExistCursor("contents", "path", selectionArgs[0]);
                break;
            case URI_TYPE_FAV_COUNT:
                System.out.println("URI_TYPE_FAV_COUNT");
                // One row with one column named count holding the number of favourites.
                cursor = mMagicSQLiteOpenHelper.getReadableDatabase().query("articles"
                        , new String[]{"count(*) as count"}, null, null, null, null, null);
                break;
            case URI_TYPE_TITLE:
                // Returns an empty cursor with the columns id, title, _id and _title.
                cursor=getTitle(TITLE_URI, selection, selectionArgs);
                break;
            case URI_TYPE_TITLE_ADD:
                add(TITLE_URI_ADD, selection, selectionArgs);
            default:
                LogUtils.LOGD(TAG, "query() unknown uri ! " + uri.toString());
                break;
        }
        return cursor;
    }

    private String getTableName(Uri uri) {
        if (URI_MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            return null;
        }
        return uri.getLastPathSegment();
    }

    /**
     * Reads the whole source cursor into memory and closes it. Numeric columns come back as their
     * text form because getString is used for every column.
     */
    private Cursor convertToMatrix(Cursor cursor) {
        MatrixCursor matrixCursor=new MatrixCursor(cursor.getColumnNames());
        int columnLength=cursor.getColumnCount();
        String[] strings=new String[columnLength];
        while (cursor.moveToNext()){
            for (int i=0;i<columnLength;i++){
                // getString yields null for SQL NULL, so null values are carried into the matrix
                // row unchanged.
                strings[i]=cursor.getString(i);
            }
            matrixCursor.addRow(strings);
        }
        cursor.close();
        return matrixCursor;
    }

    private Cursor getTitle(Uri uri, String selection, String[] selectionArgs) {
        MatrixCursor mc=new MatrixCursor(new String[]{"id","title","_id","_title"});
        return mc;
    }

    private void add(Uri uri, String selection, String[] selectionArgs) {
        MatrixCursor mc=new MatrixCursor(new String[]{"id","title","_id","_title"});
        mc.addRow(new Object[]{selectionArgs[0],selectionArgs[1],selectionArgs[2],selectionArgs[3]});
    }

    /**
     * The selection string is the search key. selectionArgs[0] is the start offset and
     * selectionArgs[2] is passed to HttpUtil.parseSelection to seed the request map. Fewer than five args are
     * replaced by five nulls.
     */
    private Cursor search(Uri uri, String searchKey, String[] selectionArgs) {
        System.out.println("调用网络查询search");
        LogUtils.LOGD(TAG, "search() => " + searchKey);
        // An array shorter than five is dropped whole, e.g. passing {"0", "20"} sends start and
        // rows as null.
        if (selectionArgs == null || selectionArgs.length < 5) {
            selectionArgs = new String[5];
            selectionArgs[0] = null;
            selectionArgs[1] = null;
            selectionArgs[2] = null;
            selectionArgs[3] = null;
            selectionArgs[4] = null;
        }
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.action = "search";
        // parseSelection builds the base map from args[2]; start, rows and the key are then put
        // over it, replacing any entries of the same name.
        Map<String, String> request = HttpUtil.parseSelection(selectionArgs[2]);
        request.put("start", selectionArgs[0]);
        request.put("rows", selectionArgs[1]);
        // The search text is sent under the parameter name serachkey.
        request.put("serachkey", searchKey);
        searchRequest.request = request;
        String url = "http://api.sample-host.example/sealist";
        String json = gson.toJson(searchRequest);
        CommonTask task = new CommonTask(SearchResult.class);
        // CommonTask sends the JSON to the URL and parses the reply as SearchResult; a null result
        // makes this method return null rather than an empty cursor.
        SearchResult searchResult = (SearchResult) task.getResult(url, json);
        MatrixCursor mc;
        if (searchResult == null) {
            mc = null;
        } else {
            // Column order must match the twelve-entry addRow array below.
            mc = new MatrixCursor(new String[]{"_id", "title", "summary", "author", "path", "tags", "count", "totalCount", "start", "row", "related", "updateTime"});
            if (searchResult.getResult() != null) {
                for (Result_ rr : searchResult.getResult().getResults()) {
                    StringBuilder tags = new StringBuilder();
                    if (rr.getCategories() != null) {
                        // The tags text is at most MAX_CATEGORIES category names, each followed by
                        // a space, then the count and 字; e.g. categories [a, b] with count 1200
                        // give "a b 1200字" when the limit is at least 2.
                        int length = Math.min(rr.getCategories().size(), MagicConfig.MAX_CATEGORIES);
                        for (int i = 0; i < length; i++) {
                            tags.append(rr.getCategories().get(i));
                            tags.append(" ");
                        }
                    }
                    tags.append(String.valueOf(rr.getCount()));

                    tags.append("字");
                    StringBuilder related = new StringBuilder();
                    // related is the same on every row: all related terms of the whole response,
                    // each followed by a semicolon, e.g. "x;y;".
                    for (String t : searchResult.getRelated()) {
                        related.append(t);
                        related.append(";");
                    }
                    // _id comes from sourceId and path from link, while totalCount, start and rows
                    // repeat the page-level values on every row.
                    mc.addRow(new Object[]{rr.getSourceId(), rr.getTitle(), rr.getContent(), rr.getAuthor(), rr.getLink(), tags.toString(), String.valueOf(rr.getCount()), searchResult.getResult().getTotalCount(), searchResult.getResult().getStart(), searchResult.getResult().getRows(), related.toString(), rr.getUpdateTime()});
                }
            }
        }
        return mc;
    }

    /**
     * Returns a cursor over the matched column only, used by callers as an existence test; the
     * caller owns it and must close it.
     */
    private Cursor getCheckExistCursor(String tableName, String columnName, String value) {
        System.out.println("调用query");
        SQLiteDatabase db = mMagicSQLiteOpenHelper.getReadableDatabase();
        String selection = columnName + " = ? ";
        String[] selectionArgs = new String[]{value};
        Cursor cursor = db.query(tableName, new String[]{columnName}, selection, selectionArgs, null, null, null);
        return cursor;
    }

    private Cursor getFavoriteArticles(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.LOGD(TAG, "getFavoriteArticles() " + Arrays.toString(selectionArgs));
        SQLiteDatabase db = mMagicSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(MessageFormat.format(SQL_FAVOURITE_ARTICLES, Integer.valueOf(MagicConfig.FAVOURITE_COUNT_PER_PAGE), selectionArgs[0]), null);
        return cursor;
    }

    private Cursor getTitle(String tableName, String columnName, String value) {
        SQLiteDatabase db = mMagicSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[]{columnName}, null, null, null, null, null);
        return cursor;
    }

    /**
     * The selection string is sent as the request action. selectionArgs[0] is start, [1] is rows
     * and [2] seeds the request map via HttpUtil.parseSelection. Fewer than four args are replaced by nulls.
     */
    private Cursor getCategoryArticles(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        LogUtils.LOGD(TAG, "getCategoryArticles() selection=" + selection + " selectionArgs=" + (selectionArgs == null ? "null" : Arrays.toString(selectionArgs)));
        if (selectionArgs == null || selectionArgs.length < 4) {
            selectionArgs = new String[4];
            selectionArgs[0] = null;
            selectionArgs[1] = null;
            selectionArgs[2] = null;
            selectionArgs[3] = null;
        }
        SearchRequest searchRequest = new SearchRequest();
        // The server action is whatever the caller passes as selection.
        searchRequest.action = selection;
        Map<String, String> request = HttpUtil.parseSelection(selectionArgs[2]);
        request.put("start", selectionArgs[0]);
        request.put("rows", selectionArgs[1]);
        searchRequest.request = request;
        String url = "http://api.sample-host.example/artlist";
        // CommonTask parses the reply as CategoryResult; a null result returns null, while a reply
        // without a result body returns an empty cursor.
        String json = gson.toJson(searchRequest);
        CommonTask task = new CommonTask(CategoryResult.class);
        CategoryResult categoryResult = (CategoryResult) task.getResult(url, json);
        MatrixCursor mc;
        if (categoryResult == null) {
            mc = null;
        } else {
            // Same shape as the search cursor, except sourceId has its own column and there is no
            // related column.
            mc = new MatrixCursor(new String[]{"_id", "title", "summary", "author", "path", "tags", "count", "sourceId", "totalCount", "start", "row", "updateTime"});
            if (categoryResult.getResult() != null) {
                for (Result_ rr : categoryResult.getResult().getResults()) {
                    StringBuilder tags = new StringBuilder();
                    if (rr.getCategories() != null) {
                        int length = Math.min(rr.getCategories().size(), MagicConfig.MAX_CATEGORIES);
                        for (int i = 0; i < length; i++) {
                            tags.append(rr.getCategories().get(i));
                            tags.append(" ");
                        }
                    }
                    tags.append(String.valueOf(rr.getCount()));
                    tags.append("字");
                    // sourceId fills both _id and sourceId.
                    mc.addRow(new Object[]{rr.getSourceId(), rr.getTitle(), rr.getContent(), rr.getAuthor(), rr.getLink(), tags.toString(), String.valueOf(rr.getCount()), rr.getSourceId(), categoryResult.getResult().getTotalCount(), categoryResult.getResult().getStart(), categoryResult.getResult().getRows(), rr.getUpdateTime()});
                }
            } else {
                LogUtils.LOGD(TAG, "getCategoryArticles() No Data.");
            }
        }
        return mc;
    }

    @Override
    public void onPreDoInBackGround() {

    }

    @Override
    public void onPostDoInBackGround(BaseJsonInfo baseInfoResult) {

    }

    @Override
    public void onDoInBackgroundErr() {

    }

    /**
     * Reads the article content from the local table, otherwise fetches it from the server.
     */
    private MatrixCursor getArticleContent(String[] selectionArgs) {
        String selection = "path" + " = ?";
        Cursor selectCursor = mMagicSQLiteOpenHelper.getReadableDatabase().query("contents", null, selection, selectionArgs, null, null, null);
        String ret;
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"content", "source"});
        try {
            // A local copy is used first; source 1 marks content read from the contents table and
            // source 0 content fetched from the server.
            if (selectCursor.getCount() > 0) {
                LogUtils.LOGD(TAG, "get article from db");
                selectCursor.moveToFirst();
                ret = selectCursor.getString(selectCursor.getColumnIndex("content"));
                matrixCursor.addRow(new Object[]{ret, 1});
            } else {
                ArticleinfoRequest articleRequest = new ArticleinfoRequest();
                // HttpUtil.getJson builds the request body from the same args used for the local
                // lookup.
                String json = HttpUtil.getJson(selectionArgs, articleRequest);
                String url = "http://api.sample-host.example/artinfo";
                CommonTask task = new CommonTask(ArticleResult.class);
                ArticleResult articleResult = (ArticleResult) task.getResult(url, json);
                // The fetched article is serialized back to JSON with toJson, so content holds the
                // stored text in the local case and the article's JSON in the remote case.
                ret = articleResult.getResult().toJson();
                matrixCursor.addRow(new Object[]{ret, 0});
            }
        } finally {
            // Closes the local cursor even when the remote fetch throws; the returned MatrixCursor
            // does not depend on it.
            selectCursor.close();
        }
        return matrixCursor;
    }

    public static Uri notify(Uri uri, boolean notify) {
        // E.g. notify(CONTENT_URI_CONTENT, false) gives .../contents?QUERY_NOTIFY=false; the query
        // string does not affect matching or the table name, since both read only path segments.
        return uri.buildUpon().appendQueryParameter(QUERY_NOTIFY, String.valueOf(notify)).build();
    }

}
