// Stand-in for the host's LocationManager: only its location service.
package android.location;

public class LocationManager {
    final ILocationManager mService;

    public LocationManager(ILocationManager service) {
        mService = service;
    }
}
