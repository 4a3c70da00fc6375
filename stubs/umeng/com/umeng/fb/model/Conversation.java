// Stand-in for the Umeng SDK class of this name: holds the replies in memory; there is no server.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> devReplies);

        void onSendUserReply(List<Reply> replies);
    }

    private final List<Reply> mReplies = new ArrayList<Reply>();

    /** Adds a user Reply, or (test hook) a DevReply as if the developer had answered. */
    public synchronized void addReply(Reply reply) {
        mReplies.add(reply);
    }

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(mReplies);
    }

    /** Reports on the main thread the developer replies and the user replies this conversation holds. */
    public void sync(final SyncListener listener) {
        final List<DevReply> dev = new ArrayList<DevReply>();
        final List<Reply> user = new ArrayList<Reply>();
        for (Reply r : getReplyList()) {
            if (r instanceof DevReply) dev.add((DevReply) r);
            else user.add(r);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(dev);
                listener.onSendUserReply(user);
            }
        });
    }
}
