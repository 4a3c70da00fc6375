// Stand-in for the Umeng SDK interface of this name: openShare hands the text to an ACTION_SEND chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class UMSocialService {
    private final SocializeConfig mConfig = new SocializeConfig();
    private String mContent;
    private UMImage mMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mContent = content;
    }

    /** Kept only: a plain-text send carries no image. */
    public void setShareMedia(UMImage media) {
        mMedia = media;
    }

    public void setShareImage(UMImage image) {
        mMedia = image;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mContent);
        String title = mConfig.getTitle();
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        if (Log.LOG) android.util.Log.d("UMSocialService", "openShare: " + title + " / " + mContent);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
