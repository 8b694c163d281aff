/*
 * Tests for the SystemServiceRegistry fetcher classes, each of which builds one service object
 * from a ContextImpl, a plain Context or binders published in ServiceManager. ctx wraps outer and
 * an ActivityThread holding mainHandler. The assertSame checks therefore prove that the made
 * managers hold exactly that outer context and handler. Tests publish binders with
 * ServiceManager.addService before calling createService. The failing cases expect
 * ServiceNotFoundException with a message naming the missing service.
 */
package android.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.app.role.RoleManager;
import android.content.Context;
import android.net.IConnectivityManager;
import android.net.ITestNetworkManager;
import android.net.TestNetworkManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.IThermalService;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.ServiceManager.ServiceNotFoundException;
import android.permission.PermissionControllerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemServiceFetchersTest {
    final Context outer = new Context("com.outer");
    final Handler mainHandler = new Handler();
    /**
     * Fetchers are expected to give managers the outer context passed here, not ctx itself, and
     * the handler held by this ActivityThread.
     */
    final ContextImpl ctx = new ContextImpl(outer, new ActivityThread(mainHandler));

    @Test
    void permissionControllerManagerIsMadeFromTheOuterContextAndMainThreadHandler() throws Exception {
        PermissionControllerManager manager = new SystemServiceRegistry$106().createService(ctx);
        assertSame(outer, manager.context);
        assertSame(mainHandler, manager.handler);
    }

    @Test
    void roleManagerIsMadeFromTheOuterContext() throws Exception {
        RoleManager manager = new SystemServiceRegistry$107().createService(ctx);
        assertSame(outer, manager.context);
    }

    @Test
    void staticServiceWithBinderHandsTheProducerThePublishedBinder() throws Exception {
        IBinder binder = new IBinder() {};
        // The binder must be published before createService runs. The second case shows that an
        // unpublished name fails with ServiceNotFoundException instead of handing the producer
        // null.
        ServiceManager.addService("static-with-binder", binder);
        List<IBinder> handed = new ArrayList<>();
        // The producer records the binder it receives, so the test can check it is the published
        // one. It returns a string as the made service.
        Object made = new SystemServiceRegistry$118(b -> {
            handed.add(b);
            return "made";
        }, "static-with-binder").createService();
        assertEquals("made", made);
        assertEquals(List.of(binder), handed);

        ServiceNotFoundException missing = assertThrows(ServiceNotFoundException.class,
                () -> new SystemServiceRegistry$118(b -> "made", "never-published").createService());
        assertTrue(missing.getMessage().contains("never-published"));
    }

    @Test
    void staticServiceWithoutBinderReturnsWhatTheProducerMade() throws Exception {
        // No binder or context is involved; the result is just what the supplier returns.
        assertEquals("made", new SystemServiceRegistry$119(() -> "made").createService());
    }

    @Test
    void contextAwareServiceWithBinderGetsTheOuterContextAndThePublishedBinder() throws Exception {
        IBinder binder = new IBinder() {};
        ServiceManager.addService("aware-with-binder", binder);
        // The producer returns its two arguments as a list, so one equality check proves both the
        // context and the binder and their order.
        Object made = new SystemServiceRegistry$120((c, b) -> List.of(c, b), "aware-with-binder").createService(ctx);
        assertEquals(List.of(outer, binder), made);
    }

    @Test
    void contextAwareServiceWithoutBinderGetsTheOuterContext() {
        // An identity producer shows it is handed the outer context rather than ctx.
        assertSame(outer, new SystemServiceRegistry$121(c -> c).createService(ctx));
    }

    @Test
    void testNetworkManagerIsMadeOnTheServiceConnectivityHandsOut() throws Exception {
        ITestNetworkManager testNetwork = new ITestNetworkManager.Stub() {};
        // The connectivity stub hands out the test-network stub cast to IBinder. The made
        // TestNetworkManager is expected to hold that same object as its service.
        ServiceManager.addService(Context.CONNECTIVITY_SERVICE, new IConnectivityManager.Stub() {
            public IBinder startOrGetTestNetworkService() {
                return (IBinder) testNetwork;
            }
        });
        TestNetworkManager manager = new SystemServiceRegistry$20().createService(outer);
        assertSame(testNetwork, manager.service);

        // A connectivity binder that throws RemoteException is expected to surface as
        // ServiceNotFoundException naming the test-network service, not the connectivity one.
        ServiceManager.addService(Context.CONNECTIVITY_SERVICE, new IConnectivityManager.Stub() {
            public IBinder startOrGetTestNetworkService() throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        ServiceNotFoundException failed = assertThrows(ServiceNotFoundException.class, () -> new SystemServiceRegistry$20().createService(outer));
        assertTrue(failed.getMessage().contains(Context.TEST_NETWORK_SERVICE));
    }

    @Test
    void powerManagerNeedsBothThePowerAndTheThermalService() throws Exception {
        IPowerManager power = new IPowerManager.Stub() {};
        IThermalService thermal = new IThermalService.Stub() {};
        ServiceManager.addService(Context.POWER_SERVICE, (IBinder) power);
        // With only the power binder published the fetcher still fails, so both lookups must
        // succeed before a PowerManager is built.
        assertThrows(ServiceNotFoundException.class, () -> new SystemServiceRegistry$38().createService(ctx));

        ServiceManager.addService(Context.THERMAL_SERVICE, (IBinder) thermal);
        PowerManager manager = new SystemServiceRegistry$38().createService(ctx);
        assertSame(outer, manager.context);
        assertSame(power, manager.service);
        assertSame(thermal, manager.thermalService);
        assertSame(mainHandler, manager.handler);
    }
}
