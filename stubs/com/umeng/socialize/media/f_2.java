// Stand-in for the share SDK's image: a local file, an app resource or a web address.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class f_2 {
    private final Context context;
    private File file;
    private int resId;
    /** The web address, or null for a local image. */
    public String url;

    public f_2(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public f_2(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public f_2(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** A Uri another app may read (through the app's FileProvider for a file), or null for a web image. */
    public Uri localUri() {
        if (file != null) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        if (url == null) {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
        }
        return null;
    }
}
