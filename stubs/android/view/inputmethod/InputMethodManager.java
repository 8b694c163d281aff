// Stand-in for the host's InputMethodManager: only the handler its client posts to.
package android.view.inputmethod;

import android.os.Handler;

public class InputMethodManager {
    final Handler mH;

    public InputMethodManager(Handler handler) {
        mH = handler;
    }
}
