// Stand-in for the share SDK's share listener.
package com.umeng.socialize;

import com.umeng.socialize.c.d_2;

public interface UMShareListener {
    void onStart(d_2 platform);

    void onResult(d_2 platform);

    void onError(d_2 platform, Throwable t);

    void onCancel(d_2 platform);
}
