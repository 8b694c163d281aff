// Stand-in for the host's Context: only the members this project uses.
package android.content;

import java.util.ArrayList;
import java.util.List;

public class Context {
    public static final String POWER_SERVICE = "power";
    public static final String THERMAL_SERVICE = "thermal";
    public static final String CONNECTIVITY_SERVICE = "connectivity";
    public static final String TEST_NETWORK_SERVICE = "test-network";

    private final String mOpPackageName;
    /** The connections unbound; there are no services to unbind from. */
    public final List<ServiceConnection> unboundServices = new ArrayList<>();

    public Context(String opPackageName) {
        mOpPackageName = opPackageName;
    }

    public String getOpPackageName() {
        return mOpPackageName;
    }

    public void unbindService(ServiceConnection conn) {
        unboundServices.add(conn);
    }
}
