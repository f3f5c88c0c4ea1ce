/*
 * Holds the "log" configuration, a minimum upload interval and a minimum cache interval. They
 * default to 30 and 5 when the configuration omits them.
 */
package cn.dallevan.log;

import cn.dallevan.base.config.ConfigObj;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

@ConfigObj("log")
public class LogConfig {
	
	@SerializedName("minUploadInterval")
	@Expose
	private int minUploadInterval = 30;
	
	@SerializedName("minCacheInterval")
	@Expose
	private int minCacheInterval = 5;

	public int getMinUploadInterval() {
		return minUploadInterval;
	}

	public int getMinCacheInterval() {
		return minCacheInterval;
	}
}
