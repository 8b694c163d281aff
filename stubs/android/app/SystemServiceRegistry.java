// Stand-in for the host's SystemServiceRegistry: the fetcher and producer types this project's fetchers use.
package android.app;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

public final class SystemServiceRegistry {
    /** Makes a service for each context it is asked with. */
    public abstract static class CachedServiceFetcher<T> {
        /**
         * Only createService exists here, whereas Android's fetcher also has getService, which
         * caches the service per context.
         */
        public abstract T createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException;

        protected void $$robo$init() {}
    }

    /** Makes a service that needs no context. */
    public abstract static class StaticServiceFetcher<T> {
        public abstract T createService() throws ServiceManager.ServiceNotFoundException;

        protected void $$robo$init() {}
    }

    /** Makes a service on the application's context. */
    public abstract static class StaticApplicationContextServiceFetcher<T> {
        public abstract T createService(Context applicationContext) throws ServiceManager.ServiceNotFoundException;

        protected void $$robo$init() {}
    }

    public interface StaticServiceProducerWithBinder<T> {
        T createService(IBinder serviceBinder) throws ServiceManager.ServiceNotFoundException;
    }

    public interface StaticServiceProducerWithoutBinder<T> {
        T createService();
    }

    public interface ContextAwareServiceProducerWithBinder<T> {
        T createService(Context context, IBinder serviceBinder) throws ServiceManager.ServiceNotFoundException;
    }

    public interface ContextAwareServiceProducerWithoutBinder<T> {
        T createService(Context context);
    }
}
