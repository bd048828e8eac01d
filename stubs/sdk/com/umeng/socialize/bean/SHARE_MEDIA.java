// Stand-in for Umeng social's SHARE_MEDIA: the share platforms named by the app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA
}
