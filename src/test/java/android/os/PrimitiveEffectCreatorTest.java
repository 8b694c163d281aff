/*
 * Checks that the PrimitiveEffect creator reads an int id, a float scale and an int delay in
 * exactly that order. It also checks that newArray returns an array of the asked length.
 */
package android.os;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PrimitiveEffectCreatorTest {
    @Test
    void createFromParcelReadsIdScaleAndDelayInOrder() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(4);
        parcel.writeFloat(0.5f);
        parcel.writeInt(20);
        parcel.setDataPosition(0);
        // The creator is built directly; the effects it reads must match the write order above.
        VibrationEffect$Composition$PrimitiveEffect$1 creator = new VibrationEffect$Composition$PrimitiveEffect$1();
        VibrationEffect.Composition.PrimitiveEffect effect = creator.createFromParcel(parcel);
        assertEquals(4, effect.id);
        assertEquals(0.5f, effect.scale);
        assertEquals(20, effect.delay);
        assertEquals(3, creator.newArray(3).length);
    }
}
