/*
 * Runs the query on the loader's background thread. A RuntimeException thrown by the query is
 * caught and kept rather than passed up, so a caller can tell a failed query (null cursor, error
 * set) from an empty result.
 */
package com.selnonex.magic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.os.OperationCanceledException;

/**
 * A CursorLoader that keeps what the query threw: the result is then null and getError() returns
 * the throwable.
 */
public class ThrowableCursorLoader extends CursorLoader {

    private Throwable mError;

    public ThrowableCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        // Cleared first so that an error from an earlier load is not reported after a later load
        // succeeds.
        mError = null;
        try {
            return super.loadInBackground();
        } catch (OperationCanceledException e) {
            // Cancellation is rethrown, not recorded, so the loader's own cancel handling still
            // sees it.
            throw e;
        } catch (RuntimeException e) {
            mError = e;
            return null;
        }
    }

    public Throwable getError() {
        return mError;
    }
}
