// Stand-in for the host's ResolverHostsParcel: one host name with its address.
package android.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the two strings go out; the AIDL-generated class writes a size header first.
 */
public class ResolverHostsParcel implements Parcelable {
    public String ipAddress;
    public String hostName;

    public static final Parcelable.Creator<ResolverHostsParcel> CREATOR = new Parcelable.Creator<>() {
        public ResolverHostsParcel createFromParcel(Parcel source) {
            ResolverHostsParcel host = new ResolverHostsParcel();
            host.ipAddress = source.readString();
            host.hostName = source.readString();
            return host;
        }

        public ResolverHostsParcel[] newArray(int size) {
            return new ResolverHostsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ipAddress);
        dest.writeString(hostName);
    }
}
