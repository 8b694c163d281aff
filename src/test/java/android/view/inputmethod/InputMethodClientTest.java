/*
 * Checks InputMethodManager$1, the client callback that turns each call into a Message on the
 * manager's handler. The test handler records every message; for what 1 (a dump) it also counts
 * down the CountDownLatch carried in the SomeArgs arg4, which is what lets dump return. Setting
 * countDownDumps to false leaves the latch alone so dump's timeout path can be observed.
 */
package android.view.inputmethod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.android.internal.os.SomeArgs;
import com.android.internal.view.InputBindResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class InputMethodClientTest {
    final List<Message> handled = new ArrayList<>();
    boolean countDownDumps = true;
    final InputMethodManager manager = new InputMethodManager(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handled.add(msg);
            if (msg.what == 1 && countDownDumps) {
                ((CountDownLatch) ((SomeArgs) msg.obj).arg4).countDown();
            }
        }
    });
    final InputMethodManager$1 client = new InputMethodManager$1(manager);

    /**
     * Flattens a recorded message into what, arg1, arg2 and obj for one-line comparisons.
     */
    List<Object> message(int index) {
        Message msg = handled.get(index);
        return Arrays.asList(msg.what, msg.arg1, msg.arg2, msg.obj);
    }

    @Test
    void eachClientEventBecomesItsMessageOnMH() {
        InputBindResult bound = new InputBindResult();
        EditorInfo info = new EditorInfo();
        float[] matrix = {1f, 0f};
        client.reportFullscreenMode(true);
        client.onBindMethod(bound);
        client.onUnbindMethod(5, 6);
        client.setActive(true, false);
        client.scheduleStartInputIfNecessary(true);
        client.reportPreRendered(info);
        client.applyImeVisibility(true);
        client.updateActivityViewToScreenMatrix(9, matrix);

        // Eight calls give nine messages; booleans arrive as 1 or 0 in arg1 and arg2, and the bind
        // result, editor info and matrix ride in obj as the very instances passed in, the matrix
        // with the display id 9 in arg1.
        assertEquals(Arrays.asList(10, 1, 0, null), message(0));
        assertEquals(Arrays.asList(2, 0, 0, bound), message(1));
        assertEquals(Arrays.asList(3, 5, 6, null), message(2));
        assertEquals(Arrays.asList(4, 1, 0, null), message(3));
        assertEquals(Arrays.asList(4, 0, 1, null), message(4));
        assertEquals(Arrays.asList(4, 1, 1, null), message(5));
        assertEquals(Arrays.asList(15, 0, 0, info), message(6));
        assertEquals(Arrays.asList(20, 1, 0, null), message(7));
        assertEquals(Arrays.asList(30, 9, 0, matrix), message(8));
    }

    @Test
    void dumpHandsItsArgumentsToTheHandlerAndWaitsForTheLatch() {
        FileDescriptor fd = new FileDescriptor();
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        String[] args = {"-a"};
        // dump packs fd, writer and args into SomeArgs under what 1 and waits on the latch; the
        // handler counts it down at once, so dump returns without writing anything.
        client.dump(fd, writer, args);

        SomeArgs sent = (SomeArgs) handled.get(0).obj;
        assertEquals(1, handled.get(0).what);
        assertSame(fd, sent.arg1);
        assertSame(writer, sent.arg2);
        assertArrayEquals(args, (String[]) sent.arg3);
        assertEquals(0, ((CountDownLatch) sent.arg4).getCount());
        assertEquals("", out.toString());
    }

    @Test
    void dumpGivesUpAfterFiveSeconds() {
        // With no countdown, dump waits at least five seconds and then prints the timeout line to
        // the writer, which autoflushes so the text is visible.
        countDownDumps = false;
        StringWriter out = new StringWriter();
        long start = System.nanoTime();
        client.dump(new FileDescriptor(), new PrintWriter(out, true), new String[0]);
        assertTrue(System.nanoTime() - start >= 5_000_000_000L);
        assertEquals("Timeout waiting for dump", out.toString().strip());
    }
}
