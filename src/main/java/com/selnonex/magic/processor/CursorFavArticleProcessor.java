/*
 * Fills FavArticleProcessor's article hooks from the current row of a cursor that the subclass
 * provides, and records each toggle in a map keyed by path that the subclass also provides. The
 * cursor must be on the article's row before a click, because the path, title and inserted values
 * are all read from that row.
 */
package com.selnonex.magic.processor;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnonex.magic.model.provider.MagicSQLiteOpenHelper.ARTICLE;

import java.util.HashMap;

public abstract class CursorFavArticleProcessor extends FavArticleProcessor {

    private static final String TAG = CursorFavArticleProcessor.class
            .getSimpleName();

    protected abstract Cursor getProcessorCursor();

    protected abstract HashMap<String, Boolean> getFavMap();

    @Override
    protected ContentValues getFavArticleContentValues() {

        Cursor c = getProcessorCursor();

        ContentValues values = new ContentValues();
        values.put(ARTICLE.TITLE,
                c.getString(c.getColumnIndex(ARTICLE.TITLE)));
        values.put(ARTICLE.SUMMARY,
                c.getString(c.getColumnIndex(ARTICLE.SUMMARY)));
        values.put(ARTICLE.AUTHOR,
                c.getString(c.getColumnIndex(ARTICLE.AUTHOR)));
        values.put(ARTICLE.PATH, c.getString(c.getColumnIndex(ARTICLE.PATH)));
        values.put(ARTICLE.TAGS, c.getString(c.getColumnIndex(ARTICLE.TAGS)));
        values.put(ARTICLE.COUNT, c.getInt(c.getColumnIndex(ARTICLE.COUNT)));

        // sourceId is filled from the row's _ID, so the favourite row refers back to the row it
        // was copied from.
        values.put(ARTICLE.SOURCEID,
                c.getLong(c.getColumnIndex(ARTICLE._ID)));
        
        values.put(ARTICLE.DATE, c.getLong(c.getColumnIndex(ARTICLE.DATE)));

        return values;
    }

    @Override
    protected String getPath() {
        Cursor c = getProcessorCursor();
        return c.getString(c.getColumnIndex(ARTICLE.PATH));
    }

    @Override
    protected String getTitle() {

        Cursor c = getProcessorCursor();
        return c.getString(c.getColumnIndex(ARTICLE.TITLE));
    }

    @Override
    protected void postProcess(String path, boolean isFav) {
        // onClick passes the status from before the click, so !isFav is the status after it;
        // adding a favourite stores true.
        getFavMap().put(path, !isFav);
    }

    @Override
    protected boolean checkValid() {
        
        // With a null cursor, onClick stops before any column is read.
        return getProcessorCursor() != null;
    }
}
