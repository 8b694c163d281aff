// Stand-in for the host's UserHandle: keeps the user's id.
package android.os;

public class UserHandle {
    private final int mHandle;

    public UserHandle(int handle) {
        mHandle = handle;
    }

    public int getIdentifier() {
        return mHandle;
    }
}
