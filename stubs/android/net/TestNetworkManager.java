// Stand-in for the host's TestNetworkManager: keeps the service it was made on.
package android.net;

public class TestNetworkManager {
    public final ITestNetworkManager service;

    public TestNetworkManager(ITestNetworkManager service) {
        this.service = service;
    }
}
