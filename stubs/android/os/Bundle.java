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

    public void putParcelable(String key, Parcelable value) {
        mMap.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String key) {
        return mMap.get(key) instanceof Parcelable value ? (T) value : null;
    }
}
