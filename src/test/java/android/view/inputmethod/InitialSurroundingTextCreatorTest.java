/*
 * Checks that EditorInfo$InitialSurroundingText$1 reads the text and then the selection head and
 * end from a parcel in exactly the order they were written, and sizes new arrays as asked.
 */
package android.view.inputmethod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import android.os.Parcel;

import org.junit.jupiter.api.Test;

class InitialSurroundingTextCreatorTest {
    @Test
    void createFromParcelReadsTextThenSelectionHeadAndEnd() {
        Parcel parcel = Parcel.obtain();
        parcel.writeCharSequence("hello world");
        parcel.writeInt(3);
        parcel.writeInt(5);
        // Rewinds to the start so the creator reads from the text, not from past the last int.
        parcel.setDataPosition(0);
        EditorInfo$InitialSurroundingText$1 creator = new EditorInfo$InitialSurroundingText$1();
        EditorInfo.InitialSurroundingText text = creator.createFromParcel(parcel);
        assertEquals("hello world", text.text.toString());
        assertEquals(3, text.selectionHead);
        assertEquals(5, text.selectionEnd);
        assertEquals(2, creator.newArray(2).length);
    }
}
