// Stand-in for the host's ITestNetworkManager service interface: no project file calls it; the caller hands in the implementation.
package android.net;

import android.os.Binder;
import android.os.IBinder;

public interface ITestNetworkManager {
    abstract class Stub extends Binder implements ITestNetworkManager {
        public static ITestNetworkManager asInterface(IBinder obj) {
            // Any binder that is not itself the interface gives null, where Android would make a
            // proxy.
            return obj instanceof ITestNetworkManager service ? service : null;
        }
    }
}
