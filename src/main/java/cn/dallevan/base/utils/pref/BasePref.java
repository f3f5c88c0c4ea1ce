/*
 * Implements every IPref operation over the SharedPreferences that a subclass returns from
 * getPreferences, which is called again on each operation. Each write opens its own editor and
 * commits it synchronously, so a put, remove or clear is stored before it returns. The two counter
 * helpers read an int and write it back plus one.
 */
package cn.dallevan.base.utils.pref;

import android.content.SharedPreferences;

abstract class BasePref implements IPref {

	public abstract SharedPreferences getPreferences();

	@Override
	public void put(String prefKey, int val) {
		getPreferences().edit().putInt(prefKey, val).commit();
	}

	@Override
	public void put(String prefKey, long val) {
		getPreferences().edit().putLong(prefKey, val).commit();
	}

	@Override
	public void put(String prefKey, boolean val) {
		getPreferences().edit().putBoolean(prefKey, val).commit();
	}

	@Override
	public void put(String prefKey, String val) {
		getPreferences().edit().putString(prefKey, val).commit();
	}

	@Override
	public void put(String prefKey, float val) {
		getPreferences().edit().putFloat(prefKey, val).commit();
	}

	@Override
	public int get(String prefKey, int defVal) {
		return getPreferences().getInt(prefKey, defVal);
	}

	@Override
	public long get(String prefKey, long defVal) {
		return getPreferences().getLong(prefKey, defVal);
	}

	@Override
	public boolean get(String prefKey, boolean defVal) {
		return getPreferences().getBoolean(prefKey, defVal);
	}

	@Override
	public String get(String prefKey, String defVal) {
		// 注意可能返回null,谨慎
		return getPreferences().getString(prefKey, defVal);
	}

	@Override
	public float get(String prefKey, float defVal) {
		return getPreferences().getFloat(prefKey, defVal);
	}

	@Override
	public void increaseIfExist(String prefKey) {
		// Here -1 marks a missing key, so a key that really holds -1 is also left unchanged; a
		// stored 4 becomes 5.
		int val = get(prefKey, -1);
		if (val != -1) {
			put(prefKey, val + 1);
		}
	}
	
	@Override
	public void increase(String prefKey) {
		// A missing key reads as 0, so the first call stores 1; Integer.MAX_VALUE wraps round to
		// Integer.MIN_VALUE.
		int val = get(prefKey,0);
		put(prefKey,val + 1);		
	}

	@Override
	public boolean contains(String prefKey) {
		return getPreferences().contains(prefKey);
	}

	@Override
	public void remove(String prefKey) {
		getPreferences().edit().remove(prefKey).commit();
	}

	@Override
	public void clear() {
		getPreferences().edit().clear().commit();
	}

}
