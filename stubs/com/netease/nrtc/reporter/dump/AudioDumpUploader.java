// Stand-in for the audio-dump upload server: logs what would be sent, sends nothing.
package com.netease.nrtc.reporter.dump;

import android.content.Context;

import com.netease.nrtc.base.Trace;

import java.io.File;

public final class AudioDumpUploader {
    private AudioDumpUploader() {
    }

    public static void upload(Context context, String dumpDir, long channel) {
        String[] files = dumpDir == null ? null : new File(dumpDir).list();
        Trace.i("AudioDumpUploader", "channel " + channel + ": " + (files == null ? 0 : files.length) + " dump files kept");
    }
}
