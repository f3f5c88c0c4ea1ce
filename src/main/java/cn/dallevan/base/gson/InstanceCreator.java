/*
 * Factory that builds an instance of T for the requested reflected Type.
 */
package cn.dallevan.base.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    public abstract T createInstance(Type type);
}
