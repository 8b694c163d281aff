/*
 * Tests the size-prefixed Parcel form of ResolverOptionsParcel. The first int is the record's
 * total length in bytes, counted from the record's start. Reading is expected to leave the
 * position at that end whatever fields were read, so extra trailing fields are skipped. Fields
 * past a short size keep their defaults.
 */
package android.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import android.os.Parcel;

import org.junit.jupiter.api.Test;

class ResolverOptionsParcelTest {
    @Test
    void creatorReadsBackHostsAndTcModeAndStopsAfterTheRecord() {
        assertInstanceOf(ResolverOptionsParcelCreator.class, ResolverOptionsParcel.CREATOR);
        ResolverHostsParcel host = new ResolverHostsParcel();
        host.ipAddress = "10.0.0.1";
        host.hostName = "resolver.test";
        ResolverOptionsParcel options = new ResolverOptionsParcel();
        options.hosts = new ResolverHostsParcel[] {host};
        options.tcMode = 2;
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        int end = parcel.dataPosition();
        // The trailing 77 lies just past the record, so reading it back proves the creator stopped
        // exactly at the end.
        parcel.writeInt(77);

        parcel.setDataPosition(0);
        assertEquals(end, parcel.readInt());
        parcel.setDataPosition(0);
        ResolverOptionsParcel read = ResolverOptionsParcel.CREATOR.createFromParcel(parcel);
        assertEquals(1, read.hosts.length);
        assertEquals("10.0.0.1", read.hosts[0].ipAddress);
        assertEquals("resolver.test", read.hosts[0].hostName);
        assertEquals(2, read.tcMode);
        assertEquals(end, parcel.dataPosition());
        assertEquals(77, parcel.readInt());

        Parcel empty = Parcel.obtain();
        new ResolverOptionsParcel().writeToParcel(empty, 0);
        // An empty record is 12 bytes: the size int, a zero host count and tcMode, four bytes
        // each.
        assertEquals(12, empty.dataPosition());
        empty.setDataPosition(0);
        assertEquals(12, empty.readInt());
    }

    @Test
    void shortRecordKeepsLaterFieldsAtDefaultsAndALongerOneIsSkippedToItsEnd() {
        Parcel parcel = Parcel.obtain();
        // Size 8 covers only the size int and the zero host count, so the 9 lies outside the
        // record and tcMode stays 0.
        parcel.writeInt(8);
        parcel.writeInt(0);
        parcel.writeInt(9);
        parcel.setDataPosition(0);
        ResolverOptionsParcel read = ResolverOptionsParcel.CREATOR.createFromParcel(parcel);
        assertEquals(0, read.hosts.length);
        assertEquals(0, read.tcMode);
        assertEquals(8, parcel.dataPosition());

        Parcel longer = Parcel.obtain();
        // Size 20 covers five ints: the size, zero hosts, tcMode 4, then 5 and 6, which are
        // skipped unread. The 77 sits just past the end.
        for (int value : new int[] {20, 0, 4, 5, 6, 77}) {
            longer.writeInt(value);
        }
        longer.setDataPosition(0);
        assertEquals(4, ResolverOptionsParcel.CREATOR.createFromParcel(longer).tcMode);
        assertEquals(20, longer.dataPosition());
        assertEquals(77, longer.readInt());
    }

    @Test
    void negativeSizeChangesNothing() {
        Parcel parcel = Parcel.obtain();
        // A negative size is expected to change no field and consume only the size int. So the
        // position is 4 and tcMode keeps its earlier 3.
        parcel.writeInt(-1);
        parcel.writeInt(0);
        parcel.writeInt(5);
        parcel.setDataPosition(0);
        ResolverOptionsParcel options = new ResolverOptionsParcel();
        options.tcMode = 3;
        options.readFromParcel(parcel);
        assertEquals(3, options.tcMode);
        assertEquals(0, options.hosts.length);
        assertEquals(4, parcel.dataPosition());
    }
}
