// Stand-in for the host's ParsingPackageImpl: only its interned-string parceler.
package android.content.pm.parsing;

import android.os.Parcel;
import android.text.TextUtils;

import com.android.internal.util.Parcelling;

public class ParsingPackageImpl {
    /** Writes a string and reads it back interned. */
    public static final Parcelling<String> sForInternedString = new Parcelling<>() {
        public void parcel(String item, Parcel dest, int parcelFlags) {
            dest.writeString(item);
        }

        public String unparcel(Parcel source) {
            return TextUtils.safeIntern(source.readString());
        }
    };
}
