// Stand-in for the login-failure report upload: logs the report, sends nothing.
package com.netease.nrtc.reporter.login;

import android.content.Context;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.internal.NEMediaEngineConfig;

public class LoginFailureReport {
    private final RtcConfig config;
    private final String logDir;

    public LoginFailureReport(Context context, RtcConfig config, NEMediaEngineConfig engineConfig, String logDir) {
        this.config = config;
        this.logDir = logDir;
    }

    public void report() {
        Trace.e("LoginFailureReport", "login failed in channel " + config.channel + ", logs in " + logDir);
    }
}
