/*
 * Handles push messages keyed "article": it opens ContentActivity in a new task with the trimmed
 * path extra, or opens the main screen when path is missing or blank.
 */
package com.selnonex.magic.listener;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;
import com.selnonex.magic.ui.ContentActivity;

public class ArticleMessageListener extends SingleActionListener{
	
	@Override
	String getSimpleName() {
		return "article";
	}

	@Override
	public void onNewMessage(Context ctx, UMessage msg) {
		String path = getField("path", msg);
		if (path != null) {
			Intent intent = new Intent(ctx, ContentActivity.class);
			intent.putExtra("path", path.trim());	
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} else {
			startMain(ctx);
		}
	}
}
