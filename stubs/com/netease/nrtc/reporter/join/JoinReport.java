// Stand-in for the join report upload: logs the report, sends nothing.
package com.netease.nrtc.reporter.join;

import android.content.Context;

import com.netease.nrtc.base.Trace;

public class JoinReport {
    private final JoinInfo info;

    public JoinReport(Context context, JoinInfo info) {
        this.info = info;
    }

    public void report() {
        Trace.i("JoinReport", "join report kept locally: " + info);
    }
}
