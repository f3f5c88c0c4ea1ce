package cn.dallevan.base.utils;

import java.util.Collection;
import java.util.Map;

public class TypeUtil {

    /**
     * Primitives, their boxed types and String.
     */
    public static boolean isPrimitiveOrString(Class<?> clazz) {
        return clazz.isPrimitive() || clazz == String.class || clazz == Boolean.class
                || clazz == Character.class || clazz == Byte.class || clazz == Short.class
                || clazz == Integer.class || clazz == Long.class || clazz == Float.class
                || clazz == Double.class;
    }

    /**
     * Arrays, Collections and Maps.
     */
    public static boolean isArrayOrContainer(Class<?> clazz) {
        return clazz.isArray() || Collection.class.isAssignableFrom(clazz)
                || Map.class.isAssignableFrom(clazz);
    }
}
