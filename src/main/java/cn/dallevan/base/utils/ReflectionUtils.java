package cn.dallevan.base.utils;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /**
     * Reads the field even when private; target is ignored for static fields. Returns null on
     * failure.
     */
    public static Object getFieldValue(Object target, Field field) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The declared field of clazz, made accessible when accessible is true.
     */
    public static Field getField(Class<?> clazz, String name, boolean accessible) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        if (accessible) {
            field.setAccessible(true);
        }
        return field;
    }
}
