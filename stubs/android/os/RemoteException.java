// Stand-in for the host's RemoteException.
package android.os;

public class RemoteException extends Exception {
    public RemoteException() {
    }

    public RemoteException(String message) {
        super(message);
    }
}
