// Stand-in for the image loader (Glide, plain entry): with/load/placeholder/into, handed on to b_2.
package com.bumptech.glide;

import android.app.Activity;
import android.widget.ImageView;

public class Glide {

    private final b_2 manager;
    private b_2.c_2 request;

    private Glide(b_2 manager) {
        this.manager = manager;
    }

    public static Glide with(Activity activity) {
        return new Glide(b_2.a(activity));
    }

    public Glide load(String url) {
        request = manager.a(url);
        return this;
    }

    /** Placeholder (and error) image. */
    public Glide b(int resId) {
        request.e(resId);
        return this;
    }

    public void into(ImageView view) {
        request.a(view);
    }
}
