// Stand-in for the host's TextUtils: only the members this project uses.
package android.text;

import android.os.Parcel;
import android.os.Parcelable;

public class TextUtils {
    /** Reads a CharSequence written with Parcel.writeCharSequence. */
    public static final Parcelable.Creator<CharSequence> CHAR_SEQUENCE_CREATOR = new Parcelable.Creator<>() {
        public CharSequence createFromParcel(Parcel source) {
            return source.readCharSequence();
        }

        public CharSequence[] newArray(int size) {
            return new CharSequence[size];
        }
    };

    /** The interned string, or null for null. */
    public static String safeIntern(String s) {
        return s == null ? null : s.intern();
    }
}
