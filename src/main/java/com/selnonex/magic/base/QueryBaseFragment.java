/*
 * Shows a list fed by a CursorLoader, with a loading view and a shared empty/error view around it.
 * A subclass calls reloadFromArguments with a Bundle whose "_token" chooses a reset or an append
 * query and whose "_uri", "_projection", "_selection" and "_selectionArgs" build the loader. A
 * reset result replaces the adapter, an append result is merged after the rows already shown, and
 * a result from any loader other than the latest token is dropped. Row views, binding, clicks and
 * reload start/finish are handed to the subclass, and the list's scroll state is saved and
 * restored under "content".
 */
package com.selnonex.magic.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonex.magic.R;
import com.selnonex.magic.utils.LogUtils;

public abstract class QueryBaseFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	/**
	 * Tokens double as loader ids; only a reset shows the loading view and builds a new adapter,
	 * while an append adds rows to the current cursor.
	 */
	public static final int TOKEN_QUERY_RESET = 0;
	public static final int TOKEN_QUERY_APPEND = 1;
	private static final String TAG = QueryBaseFragment.class.getSimpleName();

	/**
	 * Scroll state from an earlier instance, applied once to the first non-empty reset result and
	 * then cleared; it is also cleared when a stale result is dropped.
	 */
	private Parcelable mContentRestoreParcelable = null;

	protected static final int LOADING_VIEW = 0;
	protected static final int CONTENT_VIEW = 1;
	protected static final int EMPTY_VIEW = 2;
	protected static final int NETWORK_ERROR_VIEW = 3;
	/** 网络不好，没有加载到数据  不同状态 只有这两种 */
	public static final int ERROR_NO_DATA = 0;
	public static final int ERROR_NO_NETWORK = 1;

	public ListView mContentView;
	protected View mbottomboot;
	protected View mLoadingView;
	protected View mEmptyView;

	public QueryAdapter mQueryAdapter;
	private Uri mCurrentUri;
	private Bundle mArguments;
	/**
	 * Token of the latest request; onLoadFinished ignores any loader whose id differs.
	 */
	private int mQueryToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mContentRestoreParcelable = savedInstanceState.getParcelable(
					"content");

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	ViewGroup root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The push_mode preference picks the layout, so both layouts need list_view, empty_view
        // and loading ids for the lookups below.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode",false)){
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_query_base1, container, false);
        } else {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_query_base, container, false);
        }
		mContentView = (ListView) root.findViewById(R.id.list_view);
		mEmptyView = root.findViewById(R.id.empty_view);
		mLoadingView = root.findViewById(R.id.loading);
		mContentView.setOnItemClickListener(this);

		// Restored straight into the list here, even before an adapter exists; the state kept from
		// onCreate is applied again once reset data arrives.
		if (savedInstanceState != null) {
			LogUtils.LOGD(TAG, "Restore()");
			Parcelable restoredState = savedInstanceState.getParcelable(
					"content");
			if (restoredState != null) {
				mContentView.onRestoreInstanceState(restoredState);
			}
		}

		return root;
	}

	/**
	 * data must not be null; a missing "_token" reads as 0, i.e. a reset. uri is only stored for
	 * logging and onReloadStart, because the loader takes its Uri from "_uri" in data.
	 */
	protected void reloadFromArguments(Uri uri, Bundle data) {
		LogUtils.LOGD(TAG, "reloadFromArguments() => " + uri);
		mCurrentUri = uri;
		mArguments = data;
		mQueryToken = data.getInt("_token");
		reloadSessionData();
	}

	protected void updateErrorMessage(int error) {
		TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_view_text);
		ImageView iv = (ImageView) mEmptyView
				.findViewById(R.id.empty_view_image);
		switch (error) {
		case ERROR_NO_DATA:
			tv.setText(R.string.no_data);
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)) {
                iv.setImageResource(R.drawable.ic_no_data1);
            } else {
                iv.setImageResource(R.drawable.ic_no_data);
            }
			// Clears any retry listener left over from an earlier network error, so the no-data
			// view is not clickable.
			mEmptyView.setOnClickListener(null);
			break;
		case ERROR_NO_NETWORK:
			tv.setText(R.string.network_error);
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode",  false)) {
                iv.setImageResource(R.drawable.ic_network_error1);
            } else {
                iv.setImageResource(R.drawable.ic_network_error);
            }
			// Retry reruns the last request with the same token and arguments.
			mEmptyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					LogUtils.LOGD(TAG, "Retry()");
					reloadSessionData();
				}

			});
			break;
		}
	}

	private void reloadSessionData() {
		LogUtils.LOGD(TAG, "reloadSessionData() token => " + mQueryToken
				+ " uri => " + mCurrentUri.toString());

		onReloadStart(mQueryToken, mCurrentUri, mArguments);
		// An append keeps the current list on screen while more rows load.
		if (mQueryToken == TOKEN_QUERY_RESET) {
			showView(LOADING_VIEW);
		}
		// restartLoader replaces any loader with this id, so repeating a token starts a new query
		// instead of reusing the old result.
		getLoaderManager().restartLoader(mQueryToken, mArguments, this);
	}

	/**
	 * Makes exactly one of the loading, empty or list views visible; the empty and network-error
	 * states share mEmptyView and differ only in text, image and click handling.
	 */
	private void showView(int type) {
		LogUtils.LOGD(TAG, "showView() => " + type);
		if (type == LOADING_VIEW) {
			mLoadingView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mContentView.setVisibility(View.GONE);
		} else if (type == EMPTY_VIEW || type == NETWORK_ERROR_VIEW) {
			updateErrorMessage(type == EMPTY_VIEW ? ERROR_NO_DATA
					: ERROR_NO_NETWORK);
			mEmptyView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mContentView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Abandons both query loaders, so they keep their current data but report nothing new.
	 */
	protected void abort() {
		LogUtils.LOGD(TAG, "abort() !");
		Loader<?> loader = getLoaderManager().getLoader(TOKEN_QUERY_RESET);
		if (loader != null) {
			loader.abandon();
		}
		loader = getLoaderManager().getLoader(TOKEN_QUERY_APPEND);
		if (loader != null) {
			loader.abandon();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.LOGD(TAG, "onSaveInstanceState()");
		Parcelable state = mContentView.onSaveInstanceState();
		outState.putParcelable("content", state);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		LogUtils.LOGD(TAG, "onCreateLoader, id=" + id + ", data=" + data);
		// Sort order is passed as null, so rows arrive in the provider's default order.
		Uri uri = data.getParcelable("_uri");
		String[] projection = data.getStringArray("_projection");
		String selection = data.getString("_selection");
		String[] selectionArgs = data.getStringArray("_selectionArgs");

		return new CursorLoader(getActivity(), uri,
				projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A result that arrives after the fragment has left its activity is ignored.
		if (getActivity() == null) {
			LogUtils.LOGD(TAG, "onLoadFinished() Activity is null, over.");
			return;
		}

		// E.g. an append (id 1) is pending when a reset sets mQueryToken to 0; the late append
		// result is dropped here.
		if (loader.getId() != mQueryToken) {
			LogUtils.LOGD(TAG,
					"onLoadFinished() token != mQueryToken, discard result.");

			mContentRestoreParcelable = null;
			return;
		}

		updateListView(loader.getId(), cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateListView(int tokenId, Cursor cursor) {
		// A null cursor counts as a network error for a reset; an append leaves the list as it is,
		// and onReloadFinshed is still called in both cases.
		if (cursor == null) {
			LogUtils.LOGD(TAG, "updateContentView()  => cursor is null");
			if (tokenId == TOKEN_QUERY_RESET) {
				showView(NETWORK_ERROR_VIEW);
			}
			onReloadFinshed(tokenId, cursor);
			return;
		}

		// Rewinds to before the first row so the adapter and subclass start from a known position.
		cursor.moveToPosition(-1);
		int itemCount = cursor.getCount();
		// An empty append page changes nothing on screen.
		if (itemCount == 0) {
			if (tokenId == TOKEN_QUERY_RESET) {
				showView(EMPTY_VIEW);
			}
		} else {
			if (tokenId == TOKEN_QUERY_RESET) {
				// Each reset builds a fresh adapter with auto-requery off.
				mQueryAdapter = new QueryAdapter(getActivity(), cursor);
				mContentView.setAdapter(mQueryAdapter);

				if (mContentRestoreParcelable != null) {
					LogUtils.LOGD(TAG, "Restore Content View postion.");
					mContentView
							.onRestoreInstanceState(mContentRestoreParcelable);
					mContentRestoreParcelable = null;
				}

			} else if (tokenId == TOKEN_QUERY_APPEND) {
				try {
					// Joins every row already shown with the new page, e.g. 20 old plus 20 new
					// rows give 40 rows in the adapter.
					Cursor merge = new EmptyObserverMergeCursor(new Cursor[] {
							mQueryAdapter.getCursor(), cursor });
					merge.moveToFirst();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mQueryAdapter.swapCursor(merge);
					} else {
						mQueryAdapter.changeCursor(merge);
					}
				} catch (Exception e) {
					LogUtils.LOGE(TAG,
							"change cursor exception ! " + e.getMessage());
				}

				LogUtils.LOGD(
						TAG,
						"onLoadFinished() append to list. "
								+ mQueryAdapter.getCount());
			}
			// Runs for both reset and append once rows exist, hiding the loading and empty views.
			showView(CONTENT_VIEW);
		}
		onReloadFinshed(tokenId, cursor);
	}

	public abstract void onReloadStart(int queryToken, Uri uri, Bundle data);

	public abstract View onNewView(Cursor cursor, LayoutInflater inflater,
			ViewGroup parent);

	public abstract void onBindView(View view, Context context, Cursor cursor);

	public abstract void onReloadFinshed(int queryToken, Cursor cursor);

	public abstract void onQueryItemClick(AdapterView<?> adapterView,
			View view, int position);

	// Merged cursor that ignores observers and close/deactivate calls
	private class EmptyObserverMergeCursor extends MergeCursor {
		public EmptyObserverMergeCursor(Cursor[] cursors) {
			super(cursors);
		}

		/**
		 * Observer calls are ignored, so changes in the component cursors are not passed on to the
		 * adapter through the merge.
		 */
		@Override
		public void registerContentObserver(ContentObserver observer) {
		}

		@Override
		public void unregisterContentObserver(ContentObserver observer) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void deactivate() {
			LogUtils.LOGD(TAG, "deactivate() !!!!");
		}

		/**
		 * Only logs, so when a later append replaces this cursor its component cursors stay open
		 * for the next merge.
		 */
		@Override
		public void close() {
			LogUtils.LOGD(TAG, "close() !!!!");
		}
	}

	/**
	 * Creates and binds each row through the subclass hooks onNewView and onBindView.
	 */
	public class QueryAdapter extends CursorAdapter {
		public QueryAdapter(Context context, Cursor c) {
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return onNewView(cursor, inflater, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Tags each row with its "path" column, so the query's cursor needs a "path" column.
			view.setTag(cursor.getString(cursor.getColumnIndex("path")));
			onBindView(view, context, cursor);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Passes only the position on; the row id is dropped.
		onQueryItemClick(adapterView, view, position);
	}
}
