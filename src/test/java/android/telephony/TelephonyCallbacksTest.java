/*
 * Tests the TelephonyManager binder and receiver classes that hand results on to app callbacks.
 * Executor-based ones are expected to run each callback through the given executor, checked by
 * counting executed. TelephonyManager$4 takes a Handler instead and picks the success or failure
 * callback from the result code. TelephonyManager$5 is expected to deliver only when both an
 * executor and a consumer are given.
 */
package android.telephony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.jupiter.api.Test;

class TelephonyCallbacksTest {
    final TelephonyManager manager = new TelephonyManager();
    /** Runs what it is given at once and counts it, so each test sees the executor was used. */
    final List<Runnable> executed = new ArrayList<>();
    final Executor executor = task -> {
        executed.add(task);
        task.run();
    };
    final List<Object> received = new ArrayList<>();

    @Test
    void cellInfoAndErrorsReachTheCallbackOnTheExecutor() {
        TelephonyManager$2 binder = new TelephonyManager$2(manager, executor, new TelephonyManager.CellInfoCallback() {
            public void onCellInfo(List<CellInfo> cellInfo) {
                received.add(cellInfo);
            }

            public void onError(int errorCode, Throwable detail) {
                received.add(errorCode);
                received.add(detail);
            }
        });
        List<CellInfo> cells = List.of(new CellInfo());
        binder.onCellInfo(cells);
        // The error arrives as a code, an exception class name and a message. The callback is
        // expected to get an IllegalStateException rebuilt from those, carrying that message.
        binder.onError(2, "java.lang.IllegalStateException", "modem busy");

        assertEquals(2, executed.size());
        assertSame(cells, received.get(0));
        assertEquals(2, received.get(1));
        IllegalStateException detail = assertInstanceOf(IllegalStateException.class, received.get(2));
        assertEquals("modem busy", detail.getMessage());
    }

    @Test
    void numberVerificationResultsReachTheCallbackUnchanged() {
        TelephonyManager$3 binder = new TelephonyManager$3(manager, executor, new NumberVerificationCallback() {
            public void onCallReceived(String phoneNumber) {
                received.add(phoneNumber);
            }

            public void onVerificationFailed(int reason) {
                received.add(reason);
            }
        });
        binder.onCallReceived("+15550100");
        binder.onVerificationFailed(3);
        assertEquals(2, executed.size());
        assertEquals(List.of("+15550100", 3), received);
    }

    @Test
    void ussdResultCodeChoosesSuccessOrFailure() {
        // target, not manager, is the TelephonyManager the callback is expected to receive.
        TelephonyManager target = new TelephonyManager();
        TelephonyManager$4 receiver = new TelephonyManager$4(manager, new Handler(), new TelephonyManager.UssdResponseCallback() {
            public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                received.add(List.of(telephonyManager, request, response));
            }

            public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                received.add(List.of(telephonyManager, request, failureCode));
            }
        }, target);
        Bundle bundle = new Bundle();
        bundle.putParcelable("USSD_RESPONSE", new UssdResponse("*100#", "Balance: 5"));

        // Code 100 is expected to call the success callback with the request and response from the
        // bundle's UssdResponse. Code -1 calls the failure callback with -1 as the failure code,
        // still taking the request from the bundle.
        receiver.onReceiveResult(100, bundle);
        receiver.onReceiveResult(-1, bundle);

        assertEquals(List.of(List.of(target, "*100#", "Balance: 5"), List.of(target, "*100#", -1)), received);
        // A null bundle with code 100 is expected to throw NullPointerException.
        assertThrows(NullPointerException.class, () -> receiver.onReceiveResult(100, null));
    }

    @Test
    void opportunisticDataResultGoesToTheConsumerOnlyWithBoth() {
        new TelephonyManager$5(manager, executor, (java.util.function.Consumer<Integer>) received::add).onComplete(1);
        // A null executor or a null consumer means nothing is delivered. So only the first call
        // reaches received, and the executor runs once across all three.
        new TelephonyManager$5(manager, null, (java.util.function.Consumer<Integer>) received::add).onComplete(2);
        new TelephonyManager$5(manager, executor, null).onComplete(3);
        assertEquals(List.of(1), received);
        assertEquals(1, executed.size());
    }
}
