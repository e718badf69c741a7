package com.mirarel.app;

import android.app.Activity;

/**
 * Web page screen. MainActivity only names it (a push's intent is built for it but never started).
 */
public class WebViewActivity extends Activity {
}
