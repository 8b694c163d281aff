/*
 * Tests FaceManager$1, which turns each face-service event into a Message sent to the manager's
 * handler; the handler here only collects messages. Ten events are sent and nine messages
 * expected. Each message is checked by its what code, int arguments and obj.
 */
package android.hardware.face;

import static org.junit.jupiter.api.Assertions.assertEquals;

import android.os.Handler;
import android.os.Message;

import com.android.internal.os.SomeArgs;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FaceServiceReceiverTest {
    final List<Message> handled = new ArrayList<>();
    final FaceManager manager = new FaceManager(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handled.add(msg);
        }
    });

    /** what, arg1, arg2 and obj of the message at index. */
    List<Object> message(int index) {
        Message msg = handled.get(index);
        return java.util.Arrays.asList(msg.what, msg.arg1, msg.arg2, msg.obj);
    }

    @Test
    void eachEventBecomesItsMessageOnTheManagersHandler() {
        FaceManager$1 receiver = new FaceManager$1(manager);
        Face face = new Face("me", 7, 9L);
        // onEnrollResult with device 9, face 7 and 2 remaining is expected as what 100 with arg1
        // 2. Its obj is a Face carrying face id 7 and device id 9.
        receiver.onEnrollResult(9L, 7, 2);
        receiver.onAcquired(9L, 3, 4);
        receiver.onAuthenticationSucceeded(9L, face, 10, true);
        receiver.onAuthenticationFailed(9L);
        receiver.onError(9L, 5, 6);
        receiver.onRemoved(9L, 7, 1);
        // onEnumerated is the one event expected to post nothing, which is why ten calls yield
        // nine messages.
        receiver.onEnumerated(9L, 7, 0);
        receiver.onFeatureGet(true, 8, false);
        receiver.onFeatureSet(false, 8);
        receiver.onAuthenticationSucceeded(9L, face, 11, false);

        assertEquals(9, handled.size());
        Face enrolled = (Face) handled.get(0).obj;
        assertEquals(List.of(100, 2, 0), message(0).subList(0, 3));
        assertEquals(List.of(7, 9L), List.of(enrolled.faceId, enrolled.deviceId));
        assertEquals(List.of(101, 3, 4, 9L), message(1));
        // The boolean true is expected as arg2 1; the second success, sent with false, gives arg2
        // 0 at index 8.
        assertEquals(List.of(102, 10, 1, face), message(2));
        assertEquals(java.util.Arrays.asList(103, 0, 0, null), message(3));
        assertEquals(List.of(104, 5, 6, 9L), message(4));
        Face removed = (Face) handled.get(5).obj;
        assertEquals(List.of(105, 1, 0), message(5).subList(0, 3));
        assertEquals(List.of(7, 9L), List.of(removed.faceId, removed.deviceId));
        SomeArgs args = (SomeArgs) handled.get(6).obj;
        assertEquals(106, handled.get(6).what);
        // onFeatureGet packs its three values into a SomeArgs in obj instead of the message's int
        // slots.
        assertEquals(List.of(true, 8, false), List.of(args.arg1, args.argi1, args.arg2));
        assertEquals(List.of(107, 8, 0, false), message(7));
        assertEquals(List.of(102, 11, 0, face), message(8));
    }
}
