// Stand-in for the host's UssdResponse: a USSD request with the network's reply.
package android.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the host's class, it has no CREATOR to read one back.
 */
public final class UssdResponse implements Parcelable {
    private final String mUssdRequest;
    private final CharSequence mReturnMessage;

    public UssdResponse(String ussdRequest, CharSequence returnMessage) {
        mUssdRequest = ussdRequest;
        mReturnMessage = returnMessage;
    }

    public String getUssdRequest() {
        return mUssdRequest;
    }

    public CharSequence getReturnMessage() {
        return mReturnMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUssdRequest);
        dest.writeCharSequence(mReturnMessage);
    }
}
