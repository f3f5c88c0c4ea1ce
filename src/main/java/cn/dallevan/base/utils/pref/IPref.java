/*
 * Typed put and get pairs over one preference store, plus counters, key checks and removal; each
 * get returns its default when the key is absent.
 */
package cn.dallevan.base.utils.pref;

/**
 * Sharedprefrences wrapper
 *
 */
public interface IPref {

	public void put(String key, int val);

	public void put(String key, long val);

	public void put(String key, boolean val);

	public void put(String key, String val);

	public void put(String key, float val);

	public int get(String key, int defaultVal);

	public long get(String key, long defaultVal);

	public boolean get(String key, boolean defaultVal);

	public String get(String key, String defaultVal);

	public float get(String key, float defaultVal);

	/**
	 * 自增一,如果值不存在则不变.
	 *
	 * @param key
	 */
	public void increaseIfExist(String key);
	
	/**
	 * Adds one to the int at key; in BasePref a missing key counts as 0, so it ends up stored as
	 * 1.
	 */
	public void increase(String key);

	public boolean contains(String key);

	public void remove(String key);

	public void clear();

}
