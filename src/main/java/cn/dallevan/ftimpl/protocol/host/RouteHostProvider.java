/*
 * Implements HostProvider by fetching RouteConfig from ConfigManager on every call. Any failure is
 * printed and turned into a null result.
 */
package cn.dallevan.ftimpl.protocol.host;

import cn.dallevan.base.config.ConfigManager;

public class RouteHostProvider implements HostProvider {
	
	@Override
	public String getHost(String serviceName) {
		try {
			RouteConfig hostConfig = ConfigManager.getInstance().getConfig(RouteConfig.class);
			return hostConfig.getHost(serviceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
