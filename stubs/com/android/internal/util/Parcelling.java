// Stand-in for the host's Parcelling: writes and reads one kind of value, with a cache of one instance a class.
package com.android.internal.util;

import android.os.Parcel;

import java.util.concurrent.ConcurrentHashMap;

public interface Parcelling<T> {
    void parcel(T item, Parcel dest, int parcelFlags);

    T unparcel(Parcel source);

    final class Cache {
        private static final ConcurrentHashMap<Class<?>, Parcelling<?>> sCache = new ConcurrentHashMap<>();

        /** The one instance of the class, made with its no-argument constructor on first use. */
        @SuppressWarnings("unchecked")
        public static <P extends Parcelling<?>> P getOrCreate(Class<P> clazz) {
            return (P) sCache.computeIfAbsent(clazz, c -> {
                try {
                    return (Parcelling<?>) c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }
}
