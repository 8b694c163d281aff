// Stand-in for the host's ResultReceiver: only the constructors and the callback this project reaches.
package android.os;

public class ResultReceiver {
    public ResultReceiver() {
    }

    public ResultReceiver(Handler handler) {
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    protected void $$robo$init() {}
}
