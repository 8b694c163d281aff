// Stand-in for the host's SurfaceView: the render-thread state its position listener uses; it keeps the rectangles it is handed.
package android.view;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class SurfaceView {
    final Object mSurfaceControlLock = new Object();
    SurfaceControl mSurfaceControl;
    SurfaceControl mBackgroundControl;
    boolean mRtHandlingPositionUpdates;
    boolean mRtReleaseSurfaces;
    final Rect mRTLastReportedPosition = new Rect();
    final SurfaceControl.Transaction mRtTransaction = new SurfaceControl.Transaction();
    ViewRootImpl mViewRootImpl;
    /** Each rectangle handed to setParentSpaceRectangle, with its frame number. */
    final List<String> parentSpaceRectangles = new ArrayList<>();

    public ViewRootImpl getViewRootImpl() {
        return mViewRootImpl;
    }

    void setParentSpaceRectangle(Rect position, long frameNumber) {
        parentSpaceRectangles.add(position + " @" + frameNumber);
    }
}
