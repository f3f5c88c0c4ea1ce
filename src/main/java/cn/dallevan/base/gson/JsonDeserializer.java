package cn.dallevan.base.gson;

import java.lang.reflect.Type;

/**
 * Interface for customized deserialization of Json to Objects
 * @param <T> the type of the deserialized object
 */
public interface JsonDeserializer<T> {

    /**
     * Throw JsonParseException when json does not fit typeOfT.
     */
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
