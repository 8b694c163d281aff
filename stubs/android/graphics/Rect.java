// Stand-in for the host's Rect: four edges that keep what they are set to.
package android.graphics;

/**
 * Compared by identity, unlike Android's Rect, which compares edges.
 */
public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setEmpty() {
        set(0, 0, 0, 0);
    }

    @Override
    public String toString() {
        return "Rect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
    }
}
