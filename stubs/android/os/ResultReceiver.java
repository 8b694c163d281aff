// Stand-in for the host's ResultReceiver: keeps the handler its results are delivered on.
package android.os;

public class ResultReceiver {
    final Handler mHandler;

    public ResultReceiver() {
        this(null);
    }

    public ResultReceiver(Handler handler) {
        mHandler = handler;
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    protected void $$robo$init() {}
}
