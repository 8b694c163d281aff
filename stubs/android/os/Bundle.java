// Stand-in for the host's Bundle: keeps and returns what it is given.
package android.os;

import java.util.HashMap;

public class Bundle {
    final HashMap<String, Object> mMap = new HashMap<>();

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public boolean getBoolean(String key) {
        return mMap.get(key) instanceof Boolean value && value;
    }
}
