package com.mirarel.qimopei.share;

import android.text.TextUtils;

/**
 * What a share carries: text, title, image and link.
 */
public class ShareInfo {
    /**
     * Used by getLink whenever no url is set.
     */
    private static final String DEFAULT_URL = "http://www.app-host.example/api/home/index/download";

    private String content;
    private String title;
    private String image;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The link to share: the url, or the default one when it is empty. */
    public String getLink() {
        return TextUtils.isEmpty(url) ? getDefaultUrl() : url;
    }

    /** The app's download page. */
    public String getDefaultUrl() {
        return DEFAULT_URL;
    }
}
