// Stand-in for the host's Intent: keeps its action.
package android.content;

public class Intent {
    private final String mAction;

    public Intent(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
