/*
 * Lists the articles stored for the uid kept in default shared preferences, loaded page by page
 * into a pull-to-refresh list. initView wires the list and its refresh listener and makes the
 * first request. requestView serializes a MyCompositionRequest with Gson and posts it through
 * CommonTask with this fragment as the callback. The reply arrives in onPostDoInBackGround, where
 * pullType decides whether the adapter appends or replaces rows. The adapter shares start,
 * pullType, isdata and the empty view with the fragment, and the push_mode preference picks
 * alternate colors and images throughout.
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

public class Rejection extends Fragment implements CommonTask.CommonTaskCallBack {
	View           rootView;
	Activity       activity;
	/**
	 * Created in initView; holds the rows gathered across every page loaded so far.
	 */
	BasefragmentAdapter adapter;
	private ImageView iv;
	private TextView tv;

	private RefreshListView listView;

	/**
	 * Sent as the request's start; reset to 0 on pull-down and raised by one on each pull-up, so
	 * it counts pulls, not rows.
	 */
	private	int	start = 0;
	/**
	 * Page size sent with every request.
	 */
	private	int	rows = 10;
	/**
	 * Never set back to 0 after the first pull, so later retries from the empty view reuse the
	 * last gesture's value.
	 */
	private	int pullType = 0;// 0初始化，1下拉，2上拉

	protected View mEmptyView;
	/**
	 * Set once any non-empty page has been added and never cleared; after that, empty pages only
	 * end the refresh instead of showing the no-data view.
	 */
	private boolean isdata = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.activity_composition, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cached before initView because the adapter, the network checks and CommonTask all read
		// it.
		activity = getActivity();

		initView();
	}

	/**
	 * Needs rootView from onCreateView; binds the list, empty view and adapter, installs the
	 * refresh callbacks, then fires the first load with pullType still 0.
	 */
	private void initView() {

		listView = (RefreshListView) rootView.findViewById(R.id.listview);
		mEmptyView = rootView.findViewById(R.id.empty_view);
		tv = (TextView) mEmptyView.findViewById(R.id.empty_view_text);
		iv = (ImageView) mEmptyView.findViewById(R.id.empty_view_image);
		adapter = new BasefragmentAdapter(activity);

		listView.setAdapter(adapter);
		// A true push_mode swaps in the alternate divider color; the height is forced to 1 either
		// way.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)){
			listView.setDivider(getResources().getDrawable(R.color.view_line));
		}else{
			listView.setDivider(getResources().getDrawable(R.color.search_line));
		}
		listView.setDividerHeight(1);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void pullUpLoadMore() {
				// Pre-increment then assign nets start + 1, e.g. 0 becomes 1 on the first pull-up.
				start = ++start;
				pullType = 2;
				requestView(4);
			}

			@Override
			public void pullDownRefresh() {
				start = 0;
				pullType = 1;
				requestView(4);
			}
		});
		requestView(4);
	}

	/**
	 * Every caller passes 4. Without network the list is swapped for a tap-to-retry error view,
	 * yet the request below is still built and sent.
	 */
	private void requestView(int state) {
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
					requestView(4);
				}
			});
		}else{
			listView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		MyCompositionRequest compositionRequest = new MyCompositionRequest();
		Gson gson = new Gson();
		// Any exception while filling fields is only logged, and the partly filled request is
		// still serialized and sent.
		try {
			compositionRequest.setAction("appgetuserart");
			compositionRequest.setUid(PreferenceManager.getDefaultSharedPreferences(activity).getString("uid", ""));
			compositionRequest.setState(state);
			compositionRequest.setStart(this.start);
			compositionRequest.setRows(this.rows);
			// The sign is the MD5 of the action name alone, so it is the same for every user and
			// page.
			compositionRequest.setSign(MD5Encoder.encode("appgetuserart"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String json = gson.toJson(compositionRequest);
		new CommonTask(activity, this, MyCompositionResult.class, true).execute("http://test.service.example/appgetuserart", json);
	}

	@Override
	public void onPreDoInBackGround() {
		
	}

	/**
	 * Only a MyCompositionResult reaches the adapter; any other result leaves the refresh
	 * indicator running. Pull-down (1) replaces rows, while the first load (0) and pull-up (2)
	 * append.
	 */
	@Override
	public void onPostDoInBackGround(BaseJsonInfo result) {
		// A null result goes to onDoInBackgroundErr, which ends the refresh.
		if(result != null && result instanceof MyCompositionResult) {
			MyCompositionResult myCompositionResult = (MyCompositionResult)result;
			switch (pullType) {
			case 0:
				adapter.setList(myCompositionResult.data);
				break;
			case 1:
				adapter.resetList(myCompositionResult.data);
				break;
			case 2:
				adapter.setList(myCompositionResult.data);
				break;
			default:
				break;
			}
			listView.onRefreshFinish();
		}
		
	}

	@Override
	public void onDoInBackgroundErr() {
		listView.onRefreshFinish();
	}

	/**
	 * Caches a row's subviews in the row's tag so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		public RelativeLayout search_view_selector;
		public TextView textViewTitle;
		public TextView textViewTags;
		public TextView textActivity;
		public TextView textDate;
	}

	
	public class BasefragmentAdapter extends BaseAdapter {
		List<MyCompositionResult.Art> list = new ArrayList<MyCompositionResult.Art>();
		Context mContext;
		LayoutInflater mInflater;
		
		public BasefragmentAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}
		

		
		/**
		 * Appends one page; null is ignored. An empty page before any data shows the no-data view
		 * with tap-to-retry, but only when the network is up; once data exists it just ends the
		 * refresh.
		 */
		public void setList(List<MyCompositionResult.Art> list){
			
			if(list != null){
				if (list.size()==0) {
					if(!isdata){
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
									requestView(4);
								}
							});
						}
						
					}else{
						listView.onRefreshFinish();
					}
				}else{
					isdata = true;
					listView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					
					this.list.addAll(list);
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Clears and then delegates to setList, so an empty page after data exists leaves the list
		 * empty but still visible.
		 */
		public void resetList(List<MyCompositionResult.Art> list){
			if(list != null){
				this.list.clear();
				setList(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids shift whenever the rows are reset.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_composition_item, parent, false);
				
				holder = new ViewHolder();
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				holder.textViewTags = (TextView) convertView.findViewById(R.id.textViewTags);
				holder.textActivity = (TextView) convertView.findViewById(R.id.textActivity);
				holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
				holder.search_view_selector = (RelativeLayout) convertView.findViewById(R.id.search_view_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With push_mode true, the row background and secondary texts switch to night colors.
			if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)){
				holder.search_view_selector.setBackgroundResource(R.color.nigth_filter);
				holder.textViewTags.setTextColor(getResources().getColor(R.color.author_nigth));
				holder.textActivity.setTextColor(getResources().getColor(R.color.author_nigth));
				holder.textDate.setTextColor(getResources().getColor(R.color.author_nigth));
			}

			
			
			holder.textViewTitle.setText(list.get(position).title);
			holder.textViewTags.setText(list.get(position).cate);
			holder.textActivity.setText(list.get(position).active);
			
			// addtime holds seconds; appending "000" turns it into milliseconds, e.g. "120"
			// becomes 120000. It must be all digits: a null field yields "null000", which
			// Long.valueOf rejects.
			Date date = new Date(Long.valueOf(list.get(position).addtime+"000"));//单位秒
			// Formats in the device's default time zone, building a new formatter for each row.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			holder.textDate.setText(sf.format(date));
			
			return convertView;
		}
	}
	
}
