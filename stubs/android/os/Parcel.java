// Stand-in for the host's Parcel: one in-memory byte buffer with a data position; an int takes 4 bytes.
package android.os;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Parcel {
    private byte[] mData = new byte[64];
    private int mSize;
    private int mPosition;

    public static Parcel obtain() {
        // A new Parcel on every call, unlike Android, which hands out pooled ones.
        return new Parcel();
    }

    public int dataPosition() {
        return mPosition;
    }

    /** Moves the position; writing past the end grows the data. */
    public void setDataPosition(int pos) {
        mPosition = pos;
    }

    public void writeInt(int val) {
        ensure(4).putInt(val);
    }

    public int readInt() {
        return take(4).getInt();
    }

    public void writeFloat(float val) {
        ensure(4).putFloat(val);
    }

    public float readFloat() {
        return take(4).getFloat();
    }

    /** The byte count (-1 for null), then the UTF-8 bytes. */
    public void writeString(String val) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        // Writes UTF-8 with no padding, unlike Android, which writes UTF-16 chars padded to 4
        // bytes, so these bytes never match Android's.
        byte[] bytes = val.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        ensure(bytes.length).put(bytes);
    }

    public String readString() {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        take(length).get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void writeCharSequence(CharSequence val) {
        writeString(val == null ? null : val.toString());
    }

    public CharSequence readCharSequence() {
        return readString();
    }

    /** The length (-1 for null), then for each element 0 for null, or 1 and the element. */
    public <T extends Parcelable> void writeTypedArray(T[] val, int parcelableFlags) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        writeInt(val.length);
        for (T item : val) {
            if (item == null) {
                writeInt(0);
            } else {
                writeInt(1);
                item.writeToParcel(this, parcelableFlags);
            }
        }
    }

    public <T> T[] createTypedArray(Parcelable.Creator<T> c) {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        T[] array = c.newArray(length);
        for (int i = 0; i < length; i++) {
            array[i] = readInt() != 0 ? c.createFromParcel(this) : null;
        }
        return array;
    }

    /** The entry count (-1 for null), then each key with its value; the bundles parcelled here hold booleans. */
    public void writeBundle(Bundle val) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        writeInt(val.mMap.size());
        val.mMap.forEach((key, value) -> {
            writeString(key);
            // A value that is not a Boolean throws ClassCastException here, unlike Android, which
            // writes each value with its type.
            writeInt((Boolean) value ? 1 : 0);
        });
    }

    public Bundle readBundle(ClassLoader loader) {
        int count = readInt();
        if (count < 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (int i = 0; i < count; i++) {
            bundle.mMap.put(readString(), readInt() != 0);
        }
        return bundle;
    }

    private ByteBuffer ensure(int length) {
        if (mPosition + length > mData.length) {
            mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mPosition + length));
        }
        ByteBuffer buffer = ByteBuffer.wrap(mData, mPosition, length);
        mPosition += length;
        mSize = Math.max(mSize, mPosition);
        return buffer;
    }

    private ByteBuffer take(int length) {
        // Reading past the data throws here, unlike Android, where such a read gives 0 or null.
        if (mPosition + length > mSize) {
            throw new IndexOutOfBoundsException("Reading " + length + " bytes at " + mPosition + " of " + mSize);
        }
        ByteBuffer buffer = ByteBuffer.wrap(mData, mPosition, length);
        mPosition += length;
        return buffer;
    }
}
