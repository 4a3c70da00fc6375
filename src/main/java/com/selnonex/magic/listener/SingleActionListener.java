/*
 * Base for push handlers that each serve the custom key returned by getSimpleName, with helpers to
 * open the main screen and read trimmed, non-blank extras.
 */
package com.selnonex.magic.listener;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;
import com.selnonex.magic.trd.PushManager;
import com.selnonex.magic.ui.MainActivity;

public abstract class SingleActionListener implements PushManager.IPushListener{

	/**
	 * NEW_TASK is needed because ctx may not be an Activity.
	 */
	void startMain(Context ctx) {
		Intent intent = new Intent(ctx, MainActivity.class);			
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	/**
	 * Returns the trimmed extra, or null when absent, empty or whitespace only: " x " gives "x"
	 * and "  " gives null. Expects msg.extra to be non-null.
	 */
	String getField(String fieldName, UMessage msg) {
		String field = msg.extra.get(fieldName);
		if (field != null && field.trim().length() != 0) {
			field = field.trim();			
		} else {
			field = null;
		}
		return field;
	}
	
	abstract String getSimpleName();
	
}
