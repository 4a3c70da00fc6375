/*
 * Handles push messages keyed "search": it opens SearchActivity in a new task with the trimmed
 * term as its query extra, or opens the main screen when term is missing or blank.
 */
package com.selnonex.magic.listener;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;
import com.selnonex.magic.ui.SearchActivity;

public class SearchMessageListener extends SingleActionListener {

	@Override
	String getSimpleName() {
		return "search";
	}

	@Override
	public void onNewMessage(Context context, UMessage msg) {
		String term = getField("term", msg);
		if (term != null) {
			Intent intent = new Intent(context, SearchActivity.class);
			intent.putExtra("query", term);					
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			startMain(context);
		}
	}
}
