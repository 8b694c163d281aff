// Stand-in for the host's Handler: there is no message loop, so what is posted or sent is handled at once on the calling thread.
package android.os;

import java.util.ArrayList;
import java.util.List;

public class Handler {
    /** The callbacks asked to be removed; nothing waits in a queue to be removed. */
    public final List<Runnable> removedCallbacks = new ArrayList<>();

    /**
     * Needs no Looper, unlike Android, where this constructor throws on a thread without one.
     */
    public Handler() {
    }

    public Handler(Looper looper) {
    }

    public boolean post(Runnable r) {
        r.run();
        return true;
    }

    public final void removeCallbacks(Runnable r) {
        removedCallbacks.add(r);
    }

    /** Subclasses handle the messages sent to them here. */
    public void handleMessage(Message msg) {
    }

    public final boolean sendMessage(Message msg) {
        msg.target = this;
        handleMessage(msg);
        return true;
    }

    public final Message obtainMessage(int what) {
        return obtainMessage(what, 0, 0, null);
    }

    public final Message obtainMessage(int what, Object obj) {
        return obtainMessage(what, 0, 0, obj);
    }

    public final Message obtainMessage(int what, int arg1, int arg2) {
        return obtainMessage(what, arg1, arg2, null);
    }

    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        msg.target = this;
        return msg;
    }

    protected void $$robo$init() {}
}
