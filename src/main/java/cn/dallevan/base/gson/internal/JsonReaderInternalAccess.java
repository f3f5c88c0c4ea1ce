package cn.dallevan.base.gson.internal;

import cn.dallevan.base.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    /**
     * This class never assigns it, so it stays null until another class sets it.
     */
    public static JsonReaderInternalAccess INSTANCE;

    /**
     * Changes the type of the current property name token to a string value.
     */
    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
