// Stand-in for the host's RenderNode: only its position listener type.
package android.graphics;

public final class RenderNode {
    public interface PositionUpdateListener {
        void positionChanged(long frameNumber, int left, int top, int right, int bottom);

        void positionLost(long frameNumber);
    }
}
