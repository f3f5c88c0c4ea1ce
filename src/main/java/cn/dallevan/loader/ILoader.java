/*
 * Contract for producing an ISdk delegate for an application; implementations may throw.
 */
package cn.dallevan.loader;

import android.app.Application;

import cn.dallevan.base.ISdk;

public interface ILoader {
	
	public ISdk loadSdkDelegate(Application application, ISdk ftSdk) throws Exception;
}
