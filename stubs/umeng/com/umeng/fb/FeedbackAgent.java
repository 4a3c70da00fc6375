// Stand-in for the Umeng SDK class of this name: one default conversation per process.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private static final Conversation sDefault = new Conversation();
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public Conversation getDefaultConversation() {
        return sDefault;
    }

    /** The real agent fetches new replies from its server; here the replies already live in the conversation. */
    public void sync() {
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
