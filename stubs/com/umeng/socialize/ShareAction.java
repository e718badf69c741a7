// Stand-in for the share SDK's share action: hands the content to the system share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.c.d_2;
import com.umeng.socialize.media.f_2;
import com.umeng.socialize.media.i_2;

public class ShareAction {
    /** Extra of the ACTION_SEND intent naming the platform chosen by the caller. */
    public static final String EXTRA_PLATFORM = "platform";

    private final Activity activity;
    private d_2 platform;
    private f_2 image;
    private i_2 web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(d_2 platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(f_2 image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(i_2 web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the share sheet with an ACTION_SEND intent (a web link as subject and text with its thumbnail
     * as preview; an image as stream, or a web image as its address). Reports onStart, then onResult once
     * the sheet is open, or onError when no app takes the content; the user backing out is not seen.
     */
    public void share() {
        activity.runOnUiThread(() -> {
            listener.onStart(platform);
            try {
                // Every platform goes through the system share sheet, unlike the SDK, which shares
                // straight to the platform that was set. So onResult here only means the sheet
                // opened.
                Intent send = new Intent(Intent.ACTION_SEND).putExtra(EXTRA_PLATFORM, platform.name());
                f_2 picture = web != null ? web.thumb : image;
                Uri uri = picture == null ? null : picture.localUri();
                if (web != null) {
                    send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, web.title).putExtra(Intent.EXTRA_TEXT,
                            web.description == null ? web.url : web.description + "\n" + web.url);
                } else if (uri == null) {
                    send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, image.url);
                } else {
                    send.setType("image/*");
                }
                if (uri != null) {
                    send.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    send.setClipData(ClipData.newRawUri(null, uri));
                }
                if (send.resolveActivity(activity.getPackageManager()) == null) {
                    throw new ActivityNotFoundException("No app takes " + send.getType());
                }
                activity.startActivity(Intent.createChooser(send, platform.name()));
            } catch (RuntimeException e) {
                listener.onError(platform, e);
                return;
            }
            listener.onResult(platform);
        });
    }
}
