// Stand-in for the share/login SDK's platform list: each platform with the package of its app.
package com.umeng.socialize.c;

public enum d_2 {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    FACEBOOK("com.facebook.katana"),
    WHATSAPP("com.whatsapp");

    /** Package of the platform's own app. */
    public final String packageName;

    d_2(String packageName) {
        this.packageName = packageName;
    }
}
