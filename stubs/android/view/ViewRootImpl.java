// Stand-in for the host's ViewRootImpl: its surface and the BLAST-transaction members SurfaceView$1 reads.
package android.view;

public final class ViewRootImpl {
    public final Surface mSurface = new Surface();
    final SurfaceControl mRenderSurfaceControl = new SurfaceControl();
    final SurfaceControl.Transaction mBLASTSyncTransaction = new SurfaceControl.Transaction();
    boolean mDrawingToBLASTTransaction;

    public boolean isDrawingToBLASTTransaction() {
        return mDrawingToBLASTTransaction;
    }

    public SurfaceControl.Transaction getBLASTSyncTransaction() {
        return mBLASTSyncTransaction;
    }

    public SurfaceControl getRenderSurfaceControl() {
        return mRenderSurfaceControl;
    }
}
