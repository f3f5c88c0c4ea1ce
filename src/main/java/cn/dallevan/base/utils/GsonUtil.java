package cn.dallevan.base.utils;

import cn.dallevan.base.gson.Gson;
import cn.dallevan.base.gson.GsonBuilder;
import cn.dallevan.base.gson.JsonElement;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.gson.JsonParser;

import java.nio.charset.Charset;

public class GsonUtil {

    /**
     * Shared instance; only fields marked with Expose are (de)serialized.
     */
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Gson gson() {
        return gson;
    }

    /**
     * Null for null, empty or malformed input, or JSON that is not an object.
     */
    public static JsonObject toJsonObject(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bytes are read as UTF-8.
     */
    public static JsonObject toJsonObject(byte[] json) {
        if (json == null) {
            return null;
        }
        return toJsonObject(new String(json, Charset.forName("UTF-8")));
    }
}
