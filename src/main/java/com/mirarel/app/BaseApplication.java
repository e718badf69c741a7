package com.mirarel.app;

import android.app.Application;

public class BaseApplication extends Application {
}
