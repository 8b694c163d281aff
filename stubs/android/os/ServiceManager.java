// Stand-in for the host's ServiceManager: the binders published by name in this process.
package android.os;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<String, IBinder> sServices = new ConcurrentHashMap<>();

    /** Publishes the binder under the name, replacing any binder published there before. */
    public static void addService(String name, IBinder service) {
        sServices.put(name, service);
    }

    public static IBinder getServiceOrThrow(String name) throws ServiceNotFoundException {
        IBinder binder = sServices.get(name);
        if (binder == null) {
            throw new ServiceNotFoundException(name);
        }
        return binder;
    }

    public static class ServiceNotFoundException extends Exception {
        public ServiceNotFoundException(String name) {
            super("No service published for: " + name);
        }
    }
}
