// Stand-in for the host's Handler: there is no message loop, so what is posted runs at once on the calling thread.
package android.os;

public class Handler {
    public boolean post(Runnable r) {
        r.run();
        return true;
    }
}
