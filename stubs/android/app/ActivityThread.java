// Stand-in for the host's ActivityThread: only the main thread's handler.
package android.app;

import android.os.Handler;

public final class ActivityThread {
    private final Handler mH;

    public ActivityThread(Handler handler) {
        mH = handler;
    }

    public Handler getHandler() {
        return mH;
    }
}
