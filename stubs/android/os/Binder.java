// Stand-in for the host's Binder: a local binder object and the calling identity of this thread.
package android.os;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class Binder implements IBinder {
    /** 0 is this process's own identity; a binder call would set the caller's. */
    private static final ThreadLocal<Long> sCallingIdentity = ThreadLocal.withInitial(() -> 0L);

    /** Makes this process the caller and returns a token that restores the one before. */
    public static long clearCallingIdentity() {
        long token = sCallingIdentity.get();
        sCallingIdentity.set(0L);
        return token;
    }

    public static void restoreCallingIdentity(long token) {
        sCallingIdentity.set(token);
    }

    /** Prints this binder's state; a plain binder has none. */
    protected void dump(FileDescriptor fd, PrintWriter fout, String[] args) {
    }

    protected void $$robo$init() {}
}
