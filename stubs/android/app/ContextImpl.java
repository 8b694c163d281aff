// Stand-in for the host's ContextImpl: its outer context and main thread.
package android.app;

import android.content.Context;
import android.os.Handler;

public class ContextImpl extends Context {
    final ActivityThread mMainThread;
    private final Context mOuterContext;

    public ContextImpl(Context outerContext, ActivityThread mainThread) {
        // getOpPackageName gives null here, unlike Android's ContextImpl, which reports its
        // package.
        super(null);
        mOuterContext = outerContext;
        mMainThread = mainThread;
    }

    public Context getOuterContext() {
        return mOuterContext;
    }

    public Handler getMainThreadHandler() {
        return mMainThread.getHandler();
    }
}
