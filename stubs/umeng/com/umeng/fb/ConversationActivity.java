// Stand-in for the Umeng SDK class of this name: shows the default conversation and sends a user reply.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

public class ConversationActivity extends Activity {
    private Conversation mConversation;
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConversation = new FeedbackAgent(this).getDefaultConversation();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mText = new TextView(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = input.getText().toString().trim();
                if (s.length() == 0) return;
                mConversation.addReply(new Reply(s));
                input.setText("");
                show();
            }
        });
        layout.addView(mText);
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
        show();
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        for (Reply r : mConversation.getReplyList()) {
            sb.append(r instanceof DevReply ? "< " : "> ").append(r.content).append('\n');
        }
        mText.setText(sb);
    }
}
