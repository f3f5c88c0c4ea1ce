package cn.dallevan.base.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values passed between the game, the SDK and the channel. A wrapper rather than a Map, so
 * put can return the params themselves for chaining.
 */
public class SDKParams {

    /**
     * HashMap: null values are allowed and order is not kept, so toString's order is not fixed.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    public SDKParams() {
    }

    /**
     * Shallow copy; a null source gives empty params.
     */
    public SDKParams(SDKParams other) {
        if (other != null) {
            // Values are shared, not copied: a mutable value changed later is seen through both
            // params.
            values.putAll(other.values);
        }
    }

    public SDKParams(String key, Object value) {
        put(key, value);
    }

    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * Returns def when the key is absent or holds null; the value is cast to the type of def by
     * the caller.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = values.get(key);
        // The cast is unchecked. A value of another type than def fails with ClassCastException at
        // the caller's assignment, not here.
        return value != null ? (T) value : def;
    }

    /**
     * Same as get(key, def), and def when params is null.
     */
    public static <T> T get(SDKParams params, String key, T def) {
        return params != null ? params.get(key, def) : def;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
