// Stand-in for Umeng analytics' UMPlatformData (a share-platform record for a social event): holds the platform and user id.
package com.umeng.analytics.social;

public class UMPlatformData {

    public enum UMedia {
        WEIXIN_FRIENDS
    }

    private final UMedia mMedia;
    private final String mUsid;

    public UMPlatformData(UMedia media, String usid) {
        mMedia = media;
        mUsid = usid;
    }

    @Override
    public String toString() {
        return mMedia + ":" + mUsid;
    }
}
