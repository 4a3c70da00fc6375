// Stand-in for the Umeng SDK class of this name: the platforms offered, and the platform handlers added.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {
    private static final Map<SHARE_MEDIA, UMSsoHandler> sHandlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
    private SHARE_MEDIA[] mPlatforms = SHARE_MEDIA.values();

    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
    }

    public static synchronized void addHandler(SHARE_MEDIA platform, UMSsoHandler handler) {
        sHandlers.put(platform, handler);
    }

    /** The title set on the handler of the first offered platform that has one, or null. */
    public synchronized String getTitle() {
        for (SHARE_MEDIA m : mPlatforms) {
            UMSsoHandler h = sHandlers.get(m);
            if (h != null && h.getTitle() != null) return h.getTitle();
        }
        return null;
    }
}
