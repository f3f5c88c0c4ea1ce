/*
 * Lets custom deserializers turn a nested JsonElement into an object of the given Type.
 */
package cn.dallevan.base.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {

    public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
