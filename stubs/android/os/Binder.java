// Stand-in for the host's Binder: a local binder object.
package android.os;

public class Binder implements IBinder {
}
