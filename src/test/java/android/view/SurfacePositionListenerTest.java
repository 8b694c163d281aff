/*
 * Checks the render-thread position listener that SurfaceView$1 builds around a SurfaceView.
 * positionChanged hands each new parent-space rectangle to the view once, tagged with its frame
 * number, and marks position updates as handled by the render thread. positionLost hides the
 * surface, optionally defers that until a frame of the view root's render surface, releases the
 * surfaces when asked, and then applies or hands off the transaction. JUnit Jupiter makes a fresh
 * instance per test, so every test starts from the view, surfaces and view root built below.
 */
package android.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SurfacePositionListenerTest {
    final SurfaceView view = new SurfaceView();
    final SurfaceControl surface = new SurfaceControl();
    final SurfaceControl background = new SurfaceControl();
    final ViewRootImpl viewRoot = new ViewRootImpl();

    /**
     * Wires the surface, background and view root into the view so the listener has something to
     * move, hide and remove; one test clears mSurfaceControl afterwards to show the no-surface
     * case.
     */
    SurfacePositionListenerTest() {
        view.mSurfaceControl = surface;
        view.mBackgroundControl = background;
        view.mViewRootImpl = viewRoot;
    }

    @Test
    void newRectangleIsHandedOnOnceAndMarksUpdatesHandled() {
        SurfaceView$1 listener = new SurfaceView$1(view);
        listener.positionChanged(3, 1, 2, 30, 40);
        // Same rectangle again at frame 4 is not handed on, so the list keeps only the frame-3
        // entry.
        listener.positionChanged(4, 1, 2, 30, 40);
        assertEquals(List.of("Rect(1, 2 - 30, 40) @3"), view.parentSpaceRectangles);
        assertTrue(view.mRtHandlingPositionUpdates);
        // Resetting the flag and repeating the unchanged rectangle shows the flag is set again
        // even when no rectangle is passed on.
        view.mRtHandlingPositionUpdates = false;
        listener.positionChanged(5, 1, 2, 30, 40);
        assertTrue(view.mRtHandlingPositionUpdates);
    }

    @Test
    void exceptionFromSetParentSpaceRectangleIsLoggedAndNoSurfaceMeansNothing() {
        IllegalStateException thrown = new IllegalStateException("no parent");
        SurfaceView failing = new SurfaceView() {
            @Override
            void setParentSpaceRectangle(Rect position, long frameNumber) {
                throw thrown;
            }
        };
        failing.mSurfaceControl = surface;
        new SurfaceView$1(failing).positionChanged(1, 0, 0, 5, 5);
        // The logged exception sits at index 2 of the newest log entry, so the throw from
        // setParentSpaceRectangle is caught rather than escaping positionChanged.
        assertSame(thrown, Log.entries.get(Log.entries.size() - 1)[2]);

        view.mSurfaceControl = null;
        new SurfaceView$1(view).positionChanged(1, 0, 0, 5, 5);
        assertTrue(view.parentSpaceRectangles.isEmpty());
        assertFalse(view.mRtHandlingPositionUpdates);
    }

    @Test
    void positionLostHidesDefersReleasesAndApplies() {
        // A valid render surface, frame 7 and the release flag together produce the full sequence:
        // defer, hide, both removals, then apply.
        viewRoot.mSurface.mValid = true;
        view.mRtReleaseSurfaces = true;
        view.mRTLastReportedPosition.set(1, 2, 3, 4);
        view.mRtHandlingPositionUpdates = true;

        new SurfaceView$1(view).positionLost(7);

        assertEquals(List.of(
                Arrays.asList("deferTransactionUntil", surface, viewRoot.getRenderSurfaceControl(), 7L),
                Arrays.asList("hide", surface),
                Arrays.asList("remove", surface),
                Arrays.asList("remove", background),
                List.of("apply")), view.mRtTransaction.requests);
        // The last reported position is emptied, and both surface fields and both flags are
        // cleared.
        assertEquals("Rect(0, 0 - 0, 0)", view.mRTLastReportedPosition.toString());
        assertNull(view.mSurfaceControl);
        assertNull(view.mBackgroundControl);
        assertFalse(view.mRtReleaseSurfaces);
        assertFalse(view.mRtHandlingPositionUpdates);
    }

    @Test
    void positionLostWithoutAFrameOrAValidSurfaceDoesNotDefer() {
        viewRoot.mSurface.mValid = true;
        // Frame 0 with a valid surface and frame 7 with an invalid one both skip the defer; the
        // release flag is false, so each call only hides and applies.
        new SurfaceView$1(view).positionLost(0);
        viewRoot.mSurface.mValid = false;
        new SurfaceView$1(view).positionLost(7);
        List<Object> hide = Arrays.asList("hide", surface);
        assertEquals(List.of(hide, List.of("apply"), hide, List.of("apply")), view.mRtTransaction.requests);
    }

    @Test
    void positionLostWhileDrawingToBlastHidesThereRemovesOnTheRenderThreadAndAppliesNothing() {
        // While drawing to a BLAST transaction, the hide goes into the view root's sync
        // transaction, the removals stay on mRtTransaction and no apply is recorded anywhere.
        viewRoot.mDrawingToBLASTTransaction = true;
        viewRoot.mSurface.mValid = true;
        view.mRtReleaseSurfaces = true;
        new SurfaceView$1(view).positionLost(7);
        assertEquals(List.of(Arrays.asList("hide", surface)), viewRoot.getBLASTSyncTransaction().requests);
        assertEquals(List.of(Arrays.asList("remove", surface), Arrays.asList("remove", background)), view.mRtTransaction.requests);
    }
}
