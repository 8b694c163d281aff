// Stand-in for the host's CollectionUtils: only the member this project uses.
package com.android.internal.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
    /** Adds to cur, making a new list when cur is null; returns the list that holds val. */
    public static <T> List<T> add(List<T> cur, T val) {
        List<T> list = cur == null ? new ArrayList<>() : cur;
        list.add(val);
        return list;
    }
}
