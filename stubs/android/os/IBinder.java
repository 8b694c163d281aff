// Stand-in for the host's IBinder: a handle to a service.
package android.os;

public interface IBinder {
}
