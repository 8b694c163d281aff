// Stand-in for the host's Message: keeps what it carries and the handler it goes to.
package android.os;

public final class Message {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    Handler target;

    public void sendToTarget() {
        // Handled before this returns, unlike Android, which queues it.
        target.sendMessage(this);
    }
}
