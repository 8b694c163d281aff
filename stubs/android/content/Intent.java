// Stand-in for the host's Intent: keeps its action and extras.
package android.content;

import java.util.HashMap;

public class Intent {
    private final String mAction;
    private final HashMap<String, Object> mExtras = new HashMap<>();

    public Intent(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    public Intent putExtra(String name, String value) {
        mExtras.put(name, value);
        return this;
    }

    public Intent putExtra(String name, int value) {
        mExtras.put(name, value);
        return this;
    }

    public String getStringExtra(String name) {
        return mExtras.get(name) instanceof String value ? value : null;
    }

    public int getIntExtra(String name, int defaultValue) {
        return mExtras.get(name) instanceof Integer value ? value : defaultValue;
    }
}
