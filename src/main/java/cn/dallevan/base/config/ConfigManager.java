/*
 * Gives process-wide configuration lookup over two JSON objects, searched primary first and then
 * secondary, and stores each parsed result in a cache keyed by config key. getValue parses one
 * element as a primitive, string, array or container type. getConfig reads the key from a class's
 * ConfigObj annotation and parses the element under it as an object. Setting either source clears
 * the cache, so values are parsed again from the new sources on the next request.
 */
package cn.dallevan.base.config;

import android.util.Pair;

import cn.dallevan.base.gson.Gson;
import cn.dallevan.base.gson.JsonElement;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.TypeUtil;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {
    
    /**
     * Index into sources; a lower index is searched first, so a key in the primary hides the same
     * key in the secondary.
     */
    private static final int SOURCE_PRIMARY = 0;
    private static final int SOURCE_SECONDARY = 1;
    
    // Approach Java SingletonHolder.
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the JVM initializes this holder class.
         */
        private static ConfigManager INSTANCE = new ConfigManager();
    }
    
    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Parsed values keyed by config key; ConcurrentHashMap rejects null values, which is why both
     * getters skip caching a null result.
     */
    private Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    
    private Gson gson = GsonUtil.gson();
    private final JsonObject[] sources = new JsonObject[2];  // 按顺序查找的配置源
        
    private Object instantiate(Class<?> clazz) {
        Object ret = null;
        try {
            ret = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Check.d(e);
        }

        return ret;
    }

    /**
     * Returns the first element found for the key together with the source that holds it; both
     * halves are null when neither source has the key or both sources are unset.
     */
    private Pair<JsonElement, JsonObject> findSource(String key) {
        JsonElement element = null;
        JsonObject jsonSource = null;
        
        for(JsonObject json : sources) {
            if(json == null) {
                continue;
            }
            
            element = json.get(key);
            if(element != null) {
                jsonSource = json;
                break;
            }
        }

        return new Pair<JsonElement, JsonObject>(element, jsonSource);
    }
    
    private JsonElement findElement(String key) {
        return findSource(key).first;
    }
    
    /**
     * When the key is absent this falls back to a default-constructed instance, so a missing
     * section yields an object with field defaults rather than null, unless instantiation fails.
     */
    private <T> T parseValue(String key, Class<T> clazz) {
        Pair<JsonElement, JsonObject> pair = findSource(key);
        JsonElement ele = pair.first;
        
        if(ele == null) {
            return (T) instantiate(clazz);
        }

        if(ele.isJsonArray()) {
            return gson.fromJson(pair.second, clazz);
        }

        return gson.fromJson(ele, clazz);
    }
    
    /**
     * Drops the parsed values only; the sources stay, so the next lookup parses again from them.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * Clearing the cache first makes sure no value from the previous source survives; the getters
     * share this lock, so none caches a value of the old source after the clear.
     */
    public synchronized void setPrimary(JsonObject json) {
        cache.clear();
        sources[SOURCE_PRIMARY] = json;
    }

    public synchronized void setSecondary(JsonObject json) {
        cache.clear();
        sources[SOURCE_SECONDARY] = json;
    }

    public JsonObject getPrimary() {
        return sources[SOURCE_PRIMARY];
    }

    /**
     * Returns def only when no source has the key; a present key that parses to null returns null,
     * and invalid arguments return null too. Example: with primary {"a":1} and secondary
     * {"a":2,"b":3}, getValue("a", Integer.class, 0) gives 1, "b" gives 3, and "c" gives 0, which
     * is not cached.
     */
    public synchronized <T> T getValue(String key, Type primitiveOrTypeToken, T def) {
        if(key == null || key.isEmpty()) {
            Check.d(false, "Invalid parameter of key.");
            return null;
        }
        
        if(primitiveOrTypeToken == null) {
            Check.d(false, "Invalid parameter of type.");
            return null;
        }

        // A Type that is not a Class, such as a parameterized type token, skips this check and is
        // parsed directly.
        if(primitiveOrTypeToken instanceof Class) {
            Class clazz = (Class)primitiveOrTypeToken;

            // Plain object classes must go through getConfig so that their key comes from the
            // ConfigObj annotation.
            if(!TypeUtil.isArrayOrContainer(clazz) && !TypeUtil.isPrimitiveOrString(clazz)) {
                Check.d(false, "Call get(Class<T>) method for " + clazz);
                return null;
            }
        }
        
        // getValue and getConfig share this cache and the cast to T is unchecked, so one key must
        // not be read as two different types.
        T ret = (T) cache.get(key);
        if(ret == null) {
            JsonElement ele = findElement(key);
            if(ele == null) {
                ret = def;
            }
            else {
                ret = gson.fromJson(ele, primitiveOrTypeToken);
                // An explicit JSON null parses to null, which the map cannot hold.
                if (ret != null) {
                    cache.put(key, ret);
                }
            }
        }
        
        return ret;
    }

    /**
     * Parses the object stored under the class's ConfigObj key; an absent key yields a
     * default-constructed instance, and that instance is cached like a parsed one.
     */
    public synchronized <T> T getConfig(Class<T> objClass) {
        if(objClass == null) {
            Check.d(false, "objClass mustn't be null");
            return null;
        }

        // Primitives, strings, arrays and containers carry no annotation to name their key, so
        // they are sent to getValue.
        if(TypeUtil.isPrimitiveOrString(objClass) || TypeUtil.isArrayOrContainer(objClass)) {
            Check.d(false, "You should call T get(String, Type, T) instead.");
            return null;
        }

        ConfigObj configAnno = objClass.getAnnotation(ConfigObj.class);
        if(configAnno == null) {
            Check.d(false, "You must Annotate " + objClass.getName() + " with ConfigObj.");
            return null;
        }

        // The annotation value serves as both the JSON key and the cache key.
        String key = configAnno.value();
        T ret = (T) cache.get(key);
        if(ret == null) {
            ret = parseValue(key, objClass);
            // Null (a JSON null, or a class that cannot be instantiated) is returned uncached.
            if (ret != null) {
                cache.put(key, ret);
            }
        }

        return ret;
    }
}
