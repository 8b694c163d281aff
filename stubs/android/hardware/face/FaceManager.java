// Stand-in for the host's FaceManager: only the handler its receiver posts to.
package android.hardware.face;

import android.os.Handler;

public class FaceManager {
    final Handler mHandler;

    public FaceManager(Handler handler) {
        mHandler = handler;
    }
}
