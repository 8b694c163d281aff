/*
 * Checks the reply handler ScreenshotHelper$1, built on a Looper with an optional Uri consumer,
 * the caller's handler, a timeout runnable and the service connection it belongs to. Message 1
 * carries the screenshot Uri: it goes to the consumer when there is one, and the timeout is
 * removed from the caller's handler either way. Message 2 is a disconnect: the helper unbinds and
 * forgets its connection and service only when its current connection is the one the reply was
 * made for.
 */
package com.android.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ScreenshotReplyTest {
    final Context context = new Context("com.android.systemui");
    final ScreenshotHelper helper = new ScreenshotHelper(context);
    final Handler callerHandler = new Handler();
    final Runnable timeout = () -> {};
    final ServiceConnection connection = new ServiceConnection() {};
    final IBinder service = new IBinder() {};

    ScreenshotHelper$1 reply(Consumer<Uri> consumer, ServiceConnection conn) {
        return new ScreenshotHelper$1(helper, new Looper(), consumer, callerHandler, timeout, conn);
    }

    @Test
    void resultGoesToTheConsumerAndCancelsTheTimeout() {
        List<Uri> delivered = new ArrayList<>();
        Uri shot = Uri.parse("content://media/shot.png");
        ScreenshotHelper$1 reply = reply(delivered::add, connection);
        reply.sendMessage(reply.obtainMessage(1, shot));
        // A reply with no consumer still cancels the timeout, hence two removals but one delivered
        // Uri.
        ScreenshotHelper$1 unconsumed = reply(null, connection);
        unconsumed.sendMessage(unconsumed.obtainMessage(1, shot));
        assertEquals(List.of(shot), delivered);
        assertEquals(List.of(timeout, timeout), callerHandler.removedCallbacks);
    }

    @Test
    void disconnectUnbindsOnlyTheConnectionThisReplyWasMadeFor() {
        // Neither this reply nor the helper has a connection, so nothing is unbound.
        ScreenshotHelper$1 unconnected = reply(null, null);
        unconnected.sendMessage(unconnected.obtainMessage(2));
        assertTrue(context.unboundServices.isEmpty());

        helper.mScreenshotConnection = connection;
        helper.mScreenshotService = service;
        // A reply made for some other connection leaves the helper's connection and service in
        // place and unbinds nothing.
        ScreenshotHelper$1 stale = reply(null, new ServiceConnection() {});
        stale.sendMessage(stale.obtainMessage(2));
        assertSame(connection, helper.mScreenshotConnection);
        assertSame(service, helper.mScreenshotService);
        assertTrue(context.unboundServices.isEmpty());

        // The matching reply unbinds the helper's connection and clears both fields.
        ScreenshotHelper$1 current = reply(null, connection);
        current.sendMessage(current.obtainMessage(2));
        assertEquals(List.of(connection), context.unboundServices);
        assertNull(helper.mScreenshotConnection);
        assertNull(helper.mScreenshotService);
    }
}
