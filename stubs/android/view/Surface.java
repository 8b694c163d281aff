// Stand-in for the host's Surface: valid once the host says it has a buffer behind it.
package android.view;

public class Surface {
    boolean mValid;

    public boolean isValid() {
        return mValid;
    }
}
