// Stand-in for the host's SurfaceControl: there is no renderer, so a transaction keeps what it is asked.
package android.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurfaceControl {
    public static class Transaction {
        /** Each request in order: its name, then its arguments. */
        public final List<List<Object>> requests = new ArrayList<>();

        /**
         * Returns nothing, unlike Android's Transaction methods, which return the transaction for
         * chaining.
         */
        public void deferTransactionUntil(SurfaceControl sc, SurfaceControl barrier, long frameNumber) {
            requests.add(Arrays.asList("deferTransactionUntil", sc, barrier, frameNumber));
        }

        public void hide(SurfaceControl sc) {
            requests.add(Arrays.asList("hide", sc));
        }

        public void remove(SurfaceControl sc) {
            requests.add(Arrays.asList("remove", sc));
        }

        public void apply() {
            requests.add(List.of("apply"));
        }
    }
}
