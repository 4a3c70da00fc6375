/*
 * Routes each push message to the one SingleActionListener whose getSimpleName equals the
 * message's custom value. The constructor registers the article, main and search handlers.
 */
package com.selnonex.magic.listener;

import android.content.Context;

import com.umeng.message.entity.UMessage;
import com.selnonex.magic.trd.PushManager;

import java.util.HashMap;
import java.util.Map;

public class PushMessageListener implements PushManager.IPushListener{
	
	/**
	 * Keyed by getSimpleName; registering a second listener under the same name replaces the
	 * first.
	 */
	Map<String, SingleActionListener> listeners = new HashMap<String, SingleActionListener>();
	
	public PushMessageListener() {
		registerSingleListener(new ArticleMessageListener());
		registerSingleListener(new MainMessageListener());
		registerSingleListener(new SearchMessageListener());
	}
	

	void registerSingleListener(SingleActionListener listener) {
		listeners.put(listener.getSimpleName(), listener);
	}

	@Override
	public void onNewMessage(Context ctx, UMessage msg) {
		// A null or unregistered custom value drops the message silently.
		if (listeners.containsKey(msg.custom)) {
			listeners.get(msg.custom).onNewMessage(ctx, msg);	
		}
	}
}
