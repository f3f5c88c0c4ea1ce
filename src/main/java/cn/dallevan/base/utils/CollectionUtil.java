package cn.dallevan.base.utils;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
