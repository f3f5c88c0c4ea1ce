/*
 * Lets custom serializers turn a nested object into a JsonElement, optionally using its declared
 * Type.
 */
package cn.dallevan.base.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

    public JsonElement serialize(Object src);

    public JsonElement serialize(Object src, Type typeOfSrc);
}
