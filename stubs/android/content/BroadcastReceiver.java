// Stand-in for the host's BroadcastReceiver.
package android.content;

public abstract class BroadcastReceiver {
    public abstract void onReceive(Context context, Intent intent);

    protected void $$robo$init() {}
}
