// Stand-in for the host's ParsedIntentInfo: one intent filter of a component, kept by its action.
package android.content.pm.parsing.component;

import android.os.Parcel;

import com.android.internal.util.Parcelling;

import java.util.ArrayList;
import java.util.List;

public final class ParsedIntentInfo {
    private final String mAction;

    public ParsedIntentInfo(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    /** A list of intent infos: its size (-1 for null), then each one's action. */
    public static class ListParceler implements Parcelling<List<ParsedIntentInfo>> {
        @Override
        public void parcel(List<ParsedIntentInfo> item, Parcel dest, int parcelFlags) {
            if (item == null) {
                dest.writeInt(-1);
                return;
            }
            dest.writeInt(item.size());
            for (ParsedIntentInfo info : item) {
                // Writes only the action, unlike Android, which parcels each whole filter.
                dest.writeString(info.mAction);
            }
        }

        @Override
        public List<ParsedIntentInfo> unparcel(Parcel source) {
            int size = source.readInt();
            if (size < 0) {
                return null;
            }
            List<ParsedIntentInfo> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(new ParsedIntentInfo(source.readString()));
            }
            return list;
        }
    }
}
