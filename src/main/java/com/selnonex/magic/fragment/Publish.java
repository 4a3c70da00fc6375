/*
 * Shows a paged, pull-to-refresh list of MyCompositionResult.Art items for the uid stored in
 * preferences, requested with state 1, plus a placeholder for network errors and empty results.
 * onActivityCreated binds the views, adapter and refresh listener, then issues the first request.
 * requestView serializes a MyCompositionRequest to JSON and runs CommonTask with this fragment as
 * callback. onPostDoInBackGround then replaces or appends rows according to pullType. The fields
 * start, pullType and isdata link the listener, the request builder and the adapter, so each
 * gesture sets them before requesting.
 */
package com.selnonex.magic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.R;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.MyCompositionRequest;
import com.selnonex.magic.model.MyCompositionResult;
import com.selnonex.magic.trd.RefreshListView;
import com.selnonex.magic.utils.HttpUtil;
import com.selnonex.magic.utils.MD5Encoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Publish extends Fragment implements CommonTask.CommonTaskCallBack {
	Activity activity;
	BasefragmentAdapter adapter;
	private RefreshListView listView;
	/**
	 * Sent as start with each request: 0 after pull-down, then +1 per load-more, so two load-mores
	 * send 1 and then 2.
	 */
	private int start = 0;
	private int rows = 10;
	/**
	 * Recorded by the last gesture (0 initial, 1 pull-down, 2 pull-up) and consulted only when the
	 * response arrives.
	 */
	private int pullType = 0;
	/**
	 * Turns true once any non-empty page has been shown and stays true here; it keeps later empty
	 * pages from replacing visible rows with the placeholder.
	 */
	private boolean isdata = false;
	private TextView tv;
	private ImageView iv;
	View rootView;
	protected View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored so that onActivityCreated can find the list and empty views inside it.
		rootView = inflater
				.inflate(R.layout.activity_composition, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		listView = (RefreshListView) rootView.findViewById(R.id.listview);
		mEmptyView = rootView.findViewById(R.id.empty_view);
		tv= (TextView) mEmptyView.findViewById(R.id.empty_view_text);
		iv = (ImageView) mEmptyView.findViewById(R.id.empty_view_image);
		adapter = new BasefragmentAdapter(activity);
		listView.setAdapter(adapter);
		// The push_mode preference switches the divider between view_line (true) and search_line
		// (false).
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)){
			listView.setDivider((getResources().getDrawable(R.color.view_line)));
		}else{
			listView.setDivider((getResources().getDrawable(R.color.search_line)));
		}
		
		listView.setDividerHeight(1);
		
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void pullUpLoadMore() {
				// Raises start by exactly one (e.g. 1 becomes 2) and marks the response as an
				// append before sending.
				start = ++start;
				pullType = 2;
				requestView(1);
			}

			@Override
			public void pullDownRefresh() {
				// Returns to the first page and marks the response to replace all current rows.
				start = 0;
				pullType = 1;
				requestView(1);
			}

		});
		// Initial request, sent with pullType 0, which appends into the still-empty adapter.
		requestView(1);
		
	}

	/**
	 * Builds and sends one page request; the state argument is forwarded as-is, and every call in
	 * this class uses 1.
	 */
	private void requestView(int state) {
		// Without a network, the error placeholder replaces the list and retries on click; either
		// way, execution continues and sends the request.
		if(!HttpUtil.isNetWorkOpen(activity)){
			listView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			tv.setText(R.string.network_error);
			if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)){
				iv.setImageResource(R.drawable.ic_network_error1);
			}else{
				iv.setImageResource(R.drawable.ic_network_error);
			}
			mEmptyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestView(1);
				}
			});
		}else{
			listView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		MyCompositionRequest compositionRequest = new MyCompositionRequest();
		Gson gson = new Gson();
		try {
			compositionRequest.setAction("appgetuserart");
			compositionRequest.setUid(PreferenceManager.getDefaultSharedPreferences(activity).getString("uid", ""));
			compositionRequest.setState(state);
			compositionRequest.setStart(start);
			compositionRequest.setRows(rows);
			compositionRequest.setSign(MD5Encoder.encode("appgetuserart"));// 验证信息
		} catch (Exception e) {
			e.printStackTrace();
		}
		String json = gson.toJson(compositionRequest);
		// Hands this fragment over as the CommonTaskCallBack, along with the endpoint and the JSON
		// body.
		new CommonTask(activity, this, MyCompositionResult.class, true).execute(new String[] {
				"http://test.essay-service.example/appgetuserart", json });
	}

	@Override
	public void onPreDoInBackGround() {

	}

	@Override
	public void onPostDoInBackGround(BaseJsonInfo result) {
		// Ignores null results and results of any type other than MyCompositionResult, without
		// ending the refresh.
		if (result == null || !(result instanceof MyCompositionResult)) {
			return;
		}
		MyCompositionResult r = (MyCompositionResult) result;
		// Pull-down results (1) go through resetList; first-load (0) and load-more (2) results are
		// appended.
		switch (pullType) {
		case 0:
			adapter.setList(r.data);
			break;
		case 1:
			adapter.resetList(r.data);
			break;
		case 2:
			adapter.setList(r.data);
			break;
		default:
			break;
		}
		listView.onRefreshFinish();
	}

	@Override
	public void onDoInBackgroundErr() {
		// On error the refresh indicator stops; rows and start stay as they are.
		listView.onRefreshFinish();
	}

	/**
	 * Nested non-static so it can toggle the fragment's list and empty views and call requestView;
	 * list keeps every page loaded since the last reset.
	 */
	public class BasefragmentAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		List<MyCompositionResult.Art> list = new ArrayList<MyCompositionResult.Art>();

		public BasefragmentAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Null input does nothing. Empty input shows the "no items" placeholder only before any
		 * data and while online, and otherwise just ends the refresh. Non-empty input is appended
		 * (20 rows plus 10 gives 30) and sets isdata.
		 */
		public void setList(List<MyCompositionResult.Art> list) {
			if (list != null) {
				if (list.size() == 0) {
					if (!isdata) {
						if(HttpUtil.isNetWorkOpen(activity)){
							listView.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);
							tv.setText(R.string.no_art_error);
							if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)){
								iv.setImageResource(R.drawable.ic_no_data1);
							}else{
								iv.setImageResource(R.drawable.ic_no_data);
							}
							mEmptyView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									requestView(1);
								}
							});
						}
					} else {
						listView.onRefreshFinish();
					}
				} else {
					isdata = true;
					listView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					this.list.addAll(list);
					notifyDataSetChanged();
				}

			}
		}

		/**
		 * Clears, then delegates to setList; the trailing notify covers empty pages, for which
		 * setList does not notify.
		 */
		public void resetList(List<MyCompositionResult.Art> list) {
			if (list != null) {
				this.list.clear();
				setList(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return (list == null ? 0 : list.size());
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the row position as its id, so ids are not stable across resets.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A freshly inflated row gets a ViewHolder tag with its child views; a recycled row
			// reuses that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_composition_item, parent, false);
			holder = new ViewHolder();
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.textViewTags = (TextView) convertView.findViewById(R.id.textViewTags);
			holder.textActivity = (TextView) convertView.findViewById(R.id.textActivity);
			holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			holder.search_view_selector = (RelativeLayout) convertView.findViewById(R.id.search_view_selector);
			convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When push_mode is on, the background and the tag, activity and date colours are
			// replaced; the title colour is left alone.
			if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)){
				holder.search_view_selector.setBackgroundResource(R.color.nigth_filter);
				holder.textViewTags.setTextColor(getResources().getColor(R.color.author_nigth));
				holder.textActivity.setTextColor(getResources().getColor(R.color.author_nigth));
				holder.textDate.setTextColor(getResources().getColor(R.color.author_nigth));
			}
			holder.textViewTitle.setText(list.get(position).title);
			holder.textViewTags.setText(list.get(position).cate);
			holder.textActivity.setText(list.get(position).active);
			// String concatenation with "000" scales seconds to milliseconds ("1600000000" gives
			// 1600000000000); non-numeric text makes Long.valueOf throw.
			Date date = new Date(Long.valueOf(list.get(position).addtime + "000"));
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			holder.textDate.setText(sf.format(date));
			return convertView;
		}

	}

	/**
	 * Caches one row's child views, set as the row's tag in getView.
	 */
	public class ViewHolder {
		public TextView textViewTitle;
		public TextView textViewTags;
		public TextView textActivity;
		public TextView textDate;
		public RelativeLayout search_view_selector;
	}

}
