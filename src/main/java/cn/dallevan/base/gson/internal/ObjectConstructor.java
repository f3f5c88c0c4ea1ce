package cn.dallevan.base.gson.internal;

/**
 * Defines a generic object constructor.
 */
public interface ObjectConstructor<T> {
    /**
     * Return a new instance.
     */
    public T construct();
}
