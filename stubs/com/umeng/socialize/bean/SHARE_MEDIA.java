/*
 * Stand-in for the Umeng share/sign-in SDK, not the real SDK: the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
