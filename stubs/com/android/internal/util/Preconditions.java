// Stand-in for the host's Preconditions: only the member this project uses.
package com.android.internal.util;

public class Preconditions {
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
