package cn.dallevan.base.gson;

import java.lang.reflect.Type;

/**
 * Interface for customized serialization of Objects to Json
 * @param <T> the type of the object that will be serialized
 */

public interface JsonSerializer<T> {

    /**
     * typeOfSrc may carry generic arguments that src's runtime class lacks.
     */
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
