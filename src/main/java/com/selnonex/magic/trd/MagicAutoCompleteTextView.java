/*
 * Turns the platform auto-complete field into a search box whose drop-down shows saved recent
 * queries when the text is empty, and remote suggestions for the typed keyword otherwise. It also
 * draws a trailing clear icon that empties the text. init must run before use: it installs the
 * inner adapter, the recent-query store, the listeners and the clear drawable that the focus,
 * touch and history methods rely on. The adapter's filter builds the list off the UI thread, and
 * publishResults swaps in the list and the recent/suggestion mode together. In recent mode,
 * getCount, getItem and getView add a header row and a clear-history footer row around the
 * entries, and item clicks are routed by position.
 */
package com.selnonex.magic.trd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.R;
import com.selnonex.magic.model.RecentSuggestionProvider;
import com.selnonex.magic.model.SuggesesRequest;
import com.selnonex.magic.model.SuggestResult;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.MagicConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MagicAutoCompleteTextView extends AutoCompleteTextView implements View.OnTouchListener {

	 public static final String TAG = AutoCompleteTextView.class.getSimpleName();
	    // 搜索历史
	    private SearchRecentSuggestions mSearchRecentSuggestions;
	    // 点击事件
	    private OnSuggestionItemClickListener mSuggestionItemClickListener;
	    // 返回事件
	    private OnBackKeyPressedListener mOnBackKeyPressedListener;
	    // 清除按钮
	    private Drawable mClearDrawable = null;
	    
	public MagicAutoCompleteTextView(Context context,AttributeSet attrs){
		super(context,attrs);
		
	}
	public MagicAutoCompleteTextView(Context context) {
		super(context);
		
	}
	
	public MagicAutoCompleteTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);		
	}

	/**
	 * Always true so filtering runs even with zero characters; an empty constraint is what makes
	 * the filter load the recent history.
	 */
	@Override
    public boolean enoughToFilter() {
        return true;
    }
	@Override
	protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect) {  
       
        super.onFocusChanged(focused, direction, previouslyFocusedRect);  
        // The icon is shown only while focused and non-empty; losing focus always hides it.
        if (focused) {        	
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {         	
            setClearIconVisible(false);
        }
        
    	// The adapter is null until init runs. Refiltering on focus makes the drop-down match the
    	// current text, which means history when the field is empty.
    	if (focused && getAdapter() != null) {    		
            performFiltering(getText(),0);
        }
   } 

	 /** 初始化 */
    public void init(Context context, OnSuggestionItemClickListener suggestionItemClickListener, OnBackKeyPressedListener backKeyPressedListener) {
        // 搜索适配器
        setAdapter(new AutoCompleteAdapter(context, R.layout.list_item_suggestion));
        
        // 近期搜索
        mSearchRecentSuggestions = new SearchRecentSuggestions(context, RecentSuggestionProvider.AUTHORITY, RecentSuggestionProvider.MODE);
        // mSearchRecentSuggestions is only assigned here, so saveQuery and clearHistory need init
        // to have run first.
        mSuggestionItemClickListener = suggestionItemClickListener;
        mOnBackKeyPressedListener = backKeyPressedListener;
        
        // 设置清除按钮
        mClearDrawable = getResources().getDrawable(R.drawable.ic_delete);  
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set or the
        // icon has empty bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getMinimumWidth(), mClearDrawable.getMinimumHeight());
        setClearIconVisible(false);  		
        // Registers this view as its own touch listener so onTouch can catch taps on the clear
        // icon.
        super.setOnTouchListener(this);
        
        addTextChangedListener(new TextWatcher() {			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

		            // Focus is checked so that text set while unfocused does not reveal the icon,
		            // matching onFocusChanged.
		            if (isFocused()) {
		                setClearIconVisible(!TextUtils.isEmpty(getText()));
		            }
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
 
        setDropDownAlwaysVisible(this, true);
        

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final AutoCompleteAdapter adapter = (AutoCompleteAdapter)getAdapter();
                // In recent mode, position 0 is the header and the last position is the footer.
                // With 3 saved queries the count is 5: header at 0, queries at 1 to 3, and footer
                // at 4.
                if (adapter.isRecentSuggestion() && position == 0) {
                    // 近期搜索的header 
                }
                else if (adapter.isRecentSuggestion() && position == adapter.getCount() - 1) {
                    // 清除搜索记录
                    new AlertDialog.Builder(getContext()).setTitle(R.string.search_history).setMessage(R.string.clear_search_history_text)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The stored history is deleted, then the adapter list is emptied
                                // and notified so the open drop-down clears without refiltering.
                                clearHistory();
                                adapter.clearData();
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                }
                else {
                	if (mSuggestionItemClickListener != null) {
                		// getItem shifts past the header in recent mode, so position 2 passes the
                		// second saved query.
                		mSuggestionItemClickListener.onSuggestionItemClick(adapter.getItem(position), adapter.isRecentSuggestion());
                    }
                }
            }
        });
 

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on an empty field opens the drop-down, which then holds the history
                // rows.
                if (TextUtils.isEmpty(getText())) {
                    showDropDown();
                }
            }
        });
    }
    
    /** 自动下拉 */
    public void setDropDownAlwaysVisible(AutoCompleteTextView view, boolean dropDownAlwaysVisible) {
        // 反射调用AutoCompleteTextView的setDropDownAlwaysVisible方法
        try {
            // The method is looked up by name on the platform class; any failure is swallowed,
            // leaving the drop-down behaviour unchanged.
            Class clazz = Class.forName("android.widget.AutoCompleteTextView");
            Method method = clazz.getDeclaredMethod("setDropDownAlwaysVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(view, dropDownAlwaysVisible);
        } catch (Exception e) { }
    }
    
    // 保存当前查询语句
    public void saveQuery(String query) {
        LogUtils.LOGD(TAG, "saveQuery() => " + query);
        mSearchRecentSuggestions.saveRecentQuery(query, null);
    }

    // 清除搜索历史
    public void clearHistory() {
        LogUtils.LOGD(TAG, "clearHistory()");
        mSearchRecentSuggestions.clearHistory();
    }

    // 执行当前输入Filter
    public void tryFiltering() {

        performFiltering(getText(),0);

    }

    // 获取最近保存的搜索历史，最多10条，key=display1
    public List<String> getRecentSuggestions() {
        // Returns null rather than an empty list when the provider has no rows; the filter handles
        // that case.
        List<String> results = null;
        Cursor cursor = getContext()
            .getContentResolver()
            .query(RecentSuggestionProvider.CONTENT_URI, null, null, null, null);
       
        if (cursor.getCount() != 0) {
            results = new ArrayList<String>();
            // Rows are read from the last one backwards, so the list follows the provider's row
            // order reversed.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                String temp = cursor.getString(cursor.getColumnIndex("display1"));
                LogUtils.LOGD(TAG, "getRecentSuggestions() => " + temp);
                results.add(temp);
                // The size is checked after each add, so the list stops at exactly
                // MagicConfig.MAX_SUGGESTION_COUNT entries.
                if (results.size() == MagicConfig.MAX_SUGGESTION_COUNT) break;
                cursor.moveToPrevious();
            }
        }
        cursor.close();
        return results;
    }

    // 自动填充内容
    private class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        /**
         * publishResults sets this to null when nothing was found, which is why every accessor
         * checks for null.
         */
        private List<String> resultList = new ArrayList<String>();
        // 是否是近期搜索
        private boolean mIsRecentSuggestion = false;
        // 布局填充
        private LayoutInflater mLayoutInflater;

        /** 构造 */
        public AutoCompleteAdapter(Context context, int resource) {
            super(context, resource);
            mLayoutInflater = LayoutInflater.from(context);
        }

        public boolean isRecentSuggestion() {
            return mIsRecentSuggestion;
        }

        /** 清除数据源 */
        public void clearData() {
            if (resultList != null) resultList.clear();
        }

        @Override
        public int getCount() {
            // In recent mode with 3 entries the count is 5, adding the header and footer. An empty
            // recent list gives 0, so no header or footer appears alone. Suggestion mode returns
            // the plain size.
            return resultList == null ? 0 : mIsRecentSuggestion && resultList.size() != 0 ? resultList.size() + 2 : resultList.size();
        }

        // 第一项表示"历史搜索"
        // 最后一项表示"清除历史搜索"
        @Override
        public boolean isEnabled(int position) {
            // Only the header is disabled; the footer stays clickable so it can open the
            // clear-history dialog.
            return !mIsRecentSuggestion || position != 0;
        }

        @Override
        public String getItem(int index) {
            // The header index and any out-of-range index return "" instead of throwing.
            return resultList == null ? ""  :
                mIsRecentSuggestion && resultList.size() != 0
                    ? (index == 0 ? ""  : (index - 1) < resultList.size() ? resultList.get(index - 1) : "" )
                    : (index >= resultList.size() ? "" : resultList.get(index));
        }


   

        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread, so the history query and the
            // network lookup stay off the UI thread.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    
                    
                    // A null constraint leaves count 0 and keeps the previous recent/suggestion
                    // mode, which publishResults sets from the constraint.
                    if (charSequence != null) {    			

    			
                        if (TextUtils.isEmpty(charSequence)) {
                            // 获取最多10条历史记录
                   
                            List<String> history = getRecentSuggestions();
                            filterResults.values = history;
                            // count only decides whether publishResults keeps the list; values
                            // holds the whole history list.
                            filterResults.count = Math.min(history != null ? history.size() : 0, MagicConfig.MAX_SUGGESTION_COUNT);
                        }
                        else {
		    			// 搜索建议
		    			SuggestResult sr=null;
	                    // The remote lookup happens only while the field has focus; otherwise sr
	                    // stays null and the no-result branch runs.
	                    if(MagicAutoCompleteTextView.this.hasFocus()) {
		             String url="http://app.sample-host.example/sea";
	    		    	 Gson gson=new Gson();
	    		    	 SuggesesRequest request=new SuggesesRequest();
	    		    	 request.setAction("suggestion");
	    		    	 request.setKeyword(charSequence.toString());
	    		    	 // The keyword and the "suggestion" action are sent as a JSON body, and
	    		    	 // CommonTask maps the reply onto SuggestResult.
	    		    	 String json=gson.toJson(request);
	    		    	 System.out.println("44444444444444444444444444====================="+json);  
	                    	 sr=(SuggestResult)new CommonTask(SuggestResult.class).getResult(url, json);
	                    	  System.out.println("qweqwrqwerqwqreweqweqweqeq"+sr.toString());	      	
	                    }
		    			
		    			// Only a non-empty result list is published; anything else yields null
		    			// values and count 0, which publishResults treats as no data.
		    			if(sr!=null&&sr.getResult()!=null&&sr.getResult().size()!=0){
		    			filterResults.count = Math.min(sr.getResult().size(), 10);
		    			filterResults.values = sr.getResult();
		    			}
		    			else{
		    			
		    				LogUtils.LOGD(MagicAutoCompleteTextView.class.getSimpleName(),"No suggestion or no focus for " + charSequence.toString() + " .");
	                        filterResults.values = null;
	                        filterResults.count = 0;
	                    }
		    			
                        
                    }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The mode changes here on the UI thread, together with the list it belongs to.
                    if (charSequence != null) mIsRecentSuggestion = TextUtils.isEmpty(charSequence);

                    // A positive count keeps the list and refreshes rows. Otherwise the list
                    // becomes null and the data is invalidated, so the drop-down shows nothing.
                    if (filterResults != null && filterResults.count > 0) {
                        resultList = (List<String>)filterResults.values;
                        notifyDataSetChanged();
                    } else {
                        resultList = null;
                        notifyDataSetInvalidated();
                    }
                    // Relayout lets the drop-down resize to the new number of rows.
                    MagicAutoCompleteTextView.this.requestLayout();
                }
            };
            return filter;
        }

        @Override
        public long getItemId(int index) {
            return super.getItemId(index);
        }

        @Override
        public int getPosition(String item) {
            return super.getPosition(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; a fresh row is inflated each time because the layout
            // depends on the row kind.
            View view = null;
            if (!mIsRecentSuggestion) {
                view = mLayoutInflater.inflate(R.layout.list_item_suggestion, parent, false);
                view.findViewById(R.id.imageViewHistory).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.textViewHistory)).setText(getItem(position));
            } else {
                if (position == 0) {
    				// The "push_mode" preference picks the alternate layout for the header, footer
    				// and entry rows alike.
    				if(PreferenceManager.getDefaultSharedPreferences(getContext())
    						.getBoolean("push_mode", false))
    					view = mLayoutInflater.inflate(R.layout.list_item_suggestion_header1, parent, false);
    				else
    					view = mLayoutInflater.inflate(R.layout.list_item_suggestion_header, parent, false);
                }
                else if (position == getCount() - 1) {
    				if(PreferenceManager.getDefaultSharedPreferences(getContext())
    						.getBoolean("push_mode", false))
    					view = mLayoutInflater.inflate(R.layout.list_item_suggestion_footer1, parent, false);
    				else
    					view = mLayoutInflater.inflate(R.layout.list_item_suggestion_footer, parent, false);
                }
                else {
    				if(PreferenceManager.getDefaultSharedPreferences(getContext())
    						.getBoolean("push_mode", false))
    					view = mLayoutInflater.inflate(R.layout.list_item_suggestion1, parent, false);
    				else
    					view = mLayoutInflater.inflate(R.layout.list_item_suggestion, parent, false);
                    // Recent entries show the history icon, while suggestion rows hide it.
                    view.findViewById(R.id.imageViewHistory).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.textViewHistory)).setText(getItem(position));
                }
            }

            return view;
        }
    }

    @Override  
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Acting only on ACTION_UP notifies once per press. The result still comes from super,
            // so default back handling continues.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                LogUtils.LOGD(TAG, "onKeyPreIme() => Back key press.");
                if (mOnBackKeyPressedListener != null) {
                    mOnBackKeyPressedListener.onBackKeyPressed();
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);  
    }

    /** 检测按钮按键 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		 // Index 2 is the right-hand drawable, present only while setClearIconVisible(true) is in
		 // effect. The tap zone starts at width minus right padding minus icon width: for width
		 // 400, padding 10 and icon 40, any x above 350 hits it.
		 if (getCompoundDrawables()[2] != null) {
			 boolean touchable = event.getX() > (getWidth() -   
	                    getPaddingRight() - mClearDrawable.getIntrinsicWidth());  
			 if(touchable) {
	            if (event.getAction() == MotionEvent.ACTION_UP) {  
	            	setText("");	                 
	            }  
	            // Touches in the zone are consumed on every action, so they are not treated as
	            // ordinary text touches; only ACTION_UP clears the text.
	            return true;
			 }           
	        } 
		 
		return false;
		
	}
	

   /** 显示或隐藏清除按钮 */
    private void setClearIconVisible(boolean visible) {
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0],  
                getCompoundDrawables()[1],  
                visible ? mClearDrawable : null,  
                getCompoundDrawables()[3]);
    }
    

	/** 搜索点击事件 */
    public interface OnSuggestionItemClickListener {
        void onSuggestionItemClick(String suggestion, boolean isRecentSuggestion);
    }

    /** 返回键事件 */
    public interface OnBackKeyPressedListener{
        void onBackKeyPressed();
    }
}
