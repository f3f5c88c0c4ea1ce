package cn.dallevan.base.gson;

import cn.dallevan.base.gson.reflect.TypeToken;

/**
 * Creates type adapters for the requested types.
 */
public interface TypeAdapterFactory {

    /**
     * Returns a type adapter for {@code type}.
     */
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);

}
