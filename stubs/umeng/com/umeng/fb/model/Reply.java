// Stand-in for the Umeng SDK class of this name: one message of a feedback conversation, from the user.
package com.umeng.fb.model;

public class Reply {
    public final String content;

    public Reply(String content) {
        this.content = content;
    }
}
