// Stand-in for the host app's ListUtils: null-safe helpers for collections and strings.
package com.yy.mobile.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class ListUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int length(int[] array) {
        return array == null ? 0 : array.length;
    }

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
