// Stand-in for the host's IPowerManager service interface: no project file calls it; the caller hands in the implementation.
package android.os;

public interface IPowerManager {
    abstract class Stub extends Binder implements IPowerManager {
        public static IPowerManager asInterface(IBinder obj) {
            // A binder that is not itself the interface gives null; Android makes a proxy.
            return obj instanceof IPowerManager service ? service : null;
        }
    }
}
