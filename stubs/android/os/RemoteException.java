// Stand-in for the host's RemoteException.
package android.os;

public class RemoteException extends Exception {
    public RemoteException() {
    }

    public RemoteException(String message) {
        super(message);
    }

    /** The unchecked exception to throw in place of this one. */
    public RuntimeException rethrowFromSystemServer() {
        // Returned, not thrown as Android does; a caller's "throw e.rethrowFromSystemServer()"
        // still throws it.
        return new RuntimeException(this);
    }
}
