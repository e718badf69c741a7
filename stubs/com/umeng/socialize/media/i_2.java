// Stand-in for the share SDK's web link: address, title, description and thumbnail.
package com.umeng.socialize.media;

public class i_2 {
    public final String url;
    public String title;
    public String description;
    public f_2 thumb;

    public i_2(String url) {
        this.url = url;
    }

    /** Sets the thumbnail. */
    public void a(f_2 thumb) {
        this.thumb = thumb;
    }

    /** Sets the title; null keeps the one set before. */
    public void b(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    /** Sets the description; null keeps the one set before. */
    public void a(String description) {
        if (description != null) {
            this.description = description;
        }
    }
}
