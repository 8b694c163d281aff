// Stand-in for the host's VibrationEffect: only the composition's primitive effect.
package android.os;

public abstract class VibrationEffect {
    public static final class Composition {
        /** A primitive with its scale and the delay before it, as given. */
        public static final class PrimitiveEffect {
            public final int id;
            public final float scale;
            public final int delay;

            PrimitiveEffect(int id, float scale, int delay) {
                this.id = id;
                this.scale = scale;
                this.delay = delay;
            }
        }
    }
}
