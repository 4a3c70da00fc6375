/*
 * Handles push messages keyed "main" by opening the main screen in a new task, ignoring every
 * extra.
 */
package com.selnonex.magic.listener;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class MainMessageListener extends SingleActionListener {

	@Override
	String getSimpleName() {
		return "main";
	}

	@Override
	public void onNewMessage(Context ctx, UMessage msg) {
		startMain(ctx);
	}
}
