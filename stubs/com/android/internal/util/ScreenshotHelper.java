// Stand-in for the host's ScreenshotHelper: the connection to the screenshot service and what guards it.
package com.android.internal.util;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ScreenshotHelper {
    final Object mScreenshotLock = new Object();
    final Context mContext;
    ServiceConnection mScreenshotConnection;
    IBinder mScreenshotService;

    public ScreenshotHelper(Context context) {
        mContext = context;
    }
}
