/*
 * Looks up Android resource ids by type and name at runtime; the named wrappers each pass their
 * resource type to get, which asks Resources.getIdentifier within the application package.
 * getByReflect instead loads the generated R inner class for a type and reads the field, caching
 * each class weakly per type.
 */
package cn.dallevan.base.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class RHelper {
	
	/**
	 * Per resource type, a weak reference to the loaded R subclass; once the reference is cleared,
	 * the class is loaded again.
	 */
	private static final HashMap<String, WeakReference<Class<?>>> sCachedMap = new HashMap<String, WeakReference<Class<?>>>();
	
	
	public static int getRawId(int id) {
		return id;
	}
	
	@Deprecated
	public static int getString(String name) {
		return get("string", name);
	}
	
	@Deprecated
	public static int getLayout(String name) {
		return get("layout", name);
	}
	
	@Deprecated
	public static int getDrawable(String name) {
		return get("drawable", name);
	}
	
	@Deprecated
	public static  int getId(String name) {
		return get("id", name);
	}
	
	@Deprecated
	public static  int getStyle(String name) {
		return get("style", name);
	}
	
	private static int get(String type, String name) {
		Context ctx = AppContextHelper.appContext().getApplicationContext();
		String packageName = ctx.getPackageName();
		Check.d(ctx != null && !StringUtil.isEmpty(packageName));
		// getIdentifier returns 0 when no resource matches the name and type.
		return ctx.getResources().getIdentifier(name, type, packageName);
	}
	
	@Deprecated
	private static int getByReflect(String type, String name) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
		Class<?> clazz = null;
		WeakReference<Class<?>> clazzCache = sCachedMap.get(type);
		if (clazzCache == null || (clazz = clazzCache.get()) == null) {
			String packageName = AppContextHelper.packageName();	
			String className = String.format("%s.R", packageName);
			String subClassName = String.format("%s$%s", className, type);
			clazz = Class.forName(subClassName);
			sCachedMap.put(type, new WeakReference<Class<?>>(clazz));
		}
		
		Field idField = ReflectionUtils.getField(clazz, name, true);
		// R fields are static, so the object passed to get is ignored.
		return (Integer) idField.get(clazz);
	}
}
