// Stand-in for the host's IThermalService service interface: no project file calls it; the caller hands in the implementation.
package android.os;

public interface IThermalService {
    abstract class Stub extends Binder implements IThermalService {
        public static IThermalService asInterface(IBinder obj) {
            // A binder that is not itself the interface gives null; Android makes a proxy.
            return obj instanceof IThermalService service ? service : null;
        }
    }
}
