package cn.dallevan.base;

import android.app.Activity;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;

/**
 * 游戏SDK接口
 */
public interface ISdk {
	/**
	 * The entry class forwards copies of params to these methods, except setRoleData.
	 */
	void init(Activity activity, SDKParams params);
    void login(Activity activity, SDKParams params);
	void logout(Activity activity, SDKParams params);
	void pay(Activity activity, SDKParams params);
	void exit(Activity activity, SDKParams params);
	void setRoleData(Activity activity, SDKParams params);
    void call(String apiName, Activity activity, SDKParams params);
    IActivityLifeCycle lifeCycle();
    /**
     * Implementations may throw IllegalArgumentException from this check.
     */
    void checkProtocol() throws IllegalArgumentException;
}
