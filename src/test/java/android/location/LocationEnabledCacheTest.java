/*
 * Tests LocationManager$1, whose recompute asks the manager's service whether location is enabled
 * for the given user id.
 */
package android.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocationEnabledCacheTest {
    @Test
    void recomputeAsksTheServiceForThatUser() {
        List<Integer> asked = new ArrayList<>();
        // Records each user id asked and answers true only for 10. asked.add always returns true,
        // so it runs and records before the comparison decides the answer.
        LocationManager manager = new LocationManager(userId -> asked.add(userId) && userId == 10);
        LocationManager$1 cache = new LocationManager$1(manager, 4, "cache_key.location_enabled");
        assertEquals(true, cache.recompute(10));
        assertEquals(false, cache.recompute(11));
        assertEquals(List.of(10, 11), asked);
    }

    @Test
    void remoteExceptionIsRethrownFromTheSystemServer() {
        RemoteException failure = new RemoteException("service died");
        LocationManager manager = new LocationManager(userId -> {
            throw failure;
        });
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> new LocationManager$1(manager, 4, "key").recompute(0));
        // The RemoteException is expected to come back as the very cause of a RuntimeException.
        assertSame(failure, thrown.getCause());
    }
}
