/*
 * Holds settings in memory as key-value pairs in one eagerly created instance, checking each
 * stored value against the class PersistKey declares for its key. The constructor chooses the map
 * type and registers the key types. putValue then stores or removes a value, and getValue and
 * getValueOrDefault read it back with an unchecked cast to the caller's type.
 */
package cn.dallevan.base.utils.persist;

import android.annotation.TargetApi;
import android.os.Build;

import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class PersistStore {
	private Map<String, Object> values;
	private Map<String, Class> types;
	
	private static PersistStore instance = new PersistStore();
	
	private PersistStore() {
		// On KitKat and later the maps are android.util.ArrayMap instances created by reflection;
		// if that fails, HashMaps are used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tryArrayMap()) {
			
		}
		else {
			values = new HashMap<String, Object>();
			types = new HashMap<String, Class>();
		}
		
		// register the value class declared for every annotated key
		Field[] fields =  PersistKey.class.getFields();
		
		for (Field field : fields) {
			// Only annotated fields are registered, so storeValue rejects any key string without
			// PersistType.
			if (field.isAnnotationPresent(PersistKey.PersistType.class)) {
				PersistKey.PersistType persistType = field.getAnnotation(PersistKey.PersistType.class);
				String value = (String) ReflectionUtils.getFieldValue(PersistKey.class, field);
				Class typeClass = persistType.classType();
				types.put(value, typeClass);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private  boolean tryArrayMap() {
		try {
			Class<? extends Map<String, Object>> objClass = (Class<? extends Map<String, Object>>) Class.forName("android.util.ArrayMap");
			Class<? extends Map<String, Class>> clzClass = (Class<? extends java.util.Map<String, Class>>) (Class<?>) objClass;
			values =  objClass.newInstance();
			types = clzClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static void putValue(String key, Object value) {
		// A null value removes the key instead of storing null.
		if (value == null) {
			instance.removeStored(key);
		}
		else {
			instance.storeValue(key, value);
		}
		
	}
	
	
	public static <T> T getValueOrDefault(String key, T def) {
		// A missing key gives def; a stored value of another type surfaces as a ClassCastException
		// where the caller uses T.
		T obj = instance.<T>getStored(key);
		if (obj == null) {
			obj = def;
		}
		return obj;
	}
		
	private <T> T removeStored(String key) {
		return (T) values.remove(key);
	}
	
	public static <T> T getValue(String key) {
		return instance.<T>getStored(key);
	}
	
	private void storeValue(String key, Object value) {
		Check.d(key != null && key.length() > 0 && types.containsKey(key), "invalid key");
		if (key != null && key.length() > 0 && types.containsKey(key)
				&& value != null) {
			// Class equality is exact: for a Boolean key, Boolean.TRUE passes, while any other
			// class trips Check.d.
			Check.d(value.getClass().equals(types.get(key)), "mismatch class type");
			values.put(key, value);
		}
	}
	
	
	private <T> T getStored(String key) {
		return (T) values.get(key);
	}
	
	private static void clearAll() {
		instance.values.clear();
	}
	

}
