/*
 * Resolves a service name to a URL using the "route" configuration list. Each entry is either a
 * service route, whose scopes list full service names, or a prefix route, whose scopes list name
 * prefixes. getHost first searches the service routes with the full name. If none matches, it
 * searches the prefix routes with the text before the first dot. In both passes the first matching
 * entry in list order wins.
 */
package cn.dallevan.ftimpl.protocol.host;

import cn.dallevan.base.config.ConfigObj;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.protocol.error.HostEmptyException;
import cn.dallevan.ftimpl.protocol.error.InvalidServiceNameException;

import java.util.List;

@ConfigObj("route")
public class RouteConfig {
	
	@SerializedName("route")
	@Expose
	private List<RouteEntry> routes;
	
	private static class RouteEntry {
		
		/**
		 * Computed from type on the first isService call and reused afterwards; null means it has
		 * not been computed yet.
		 */
		private Boolean cachedIsService;
		
		@SerializedName("type")
		@Expose
		private String type;
		
		@SerializedName("scope")
		@Expose
		private List<String> scopes;
		
		@SerializedName("url")
		@Expose
		private String url;
		
		/**
		 * Any type other than "service", compared ignoring case, makes this a prefix route, and
		 * that includes a null type.
		 */
		public boolean isService() {
			if (cachedIsService == null) {
				cachedIsService = "service".equalsIgnoreCase(type);
			}
			return cachedIsService;
		}
		
		public boolean matchesScope(String scope) {
			return StringUtil.contains(scopes, scope);
		}
		
		public String getUrl() {
			return url;
		}
	}
	
	/**
	 * Returns the first service entry whose scopes contain the exact full name, or null.
	 */
	private RouteEntry findServiceRoute(String serviceName) {
		for (RouteEntry host : routes) {
			if (!host.isService()) {
				continue;
			}
			if (!host.matchesScope(serviceName)) {
				continue;
			}
			// find route of service name.
			return host;
		}
		return null;
	}
	
	/**
	 * A null prefix returns null without scanning.
	 */
	private RouteEntry findPrefixRoute(String prefix) {
		if (prefix == null) {
			return null;
		}
		for (RouteEntry host : routes) {
			if (host.isService()) {
				continue;
			}
			if (!host.matchesScope(prefix)) {
				continue;
			}
			// find route of service name prefix.
			return host;
		}
		return null;
	}
	
	private String extractPrefix(String serviceName) throws InvalidServiceNameException {
		// 截取服务名称前缀
		// "account.getUserInfo" -> "account"
		int dotIndex = -1;
		// Only the first dot matters, so "a.b.c" yields "a". A name without any dot is rejected
		// rather than being treated as its own prefix.
		if (StringUtil.isEmpty(serviceName) 
			|| (dotIndex = serviceName.indexOf(".")) == -1) {
				
			throw new InvalidServiceNameException("Service name invalid:" + serviceName);
		}
		return serviceName.substring(0, dotIndex);
	}
	
	public String getHost(String serviceName) throws HostEmptyException, InvalidServiceNameException {
		// An absent or empty route list fails before any lookup or name check.
		if (routes == null || routes.isEmpty()) {
			throw new HostEmptyException("Host is empty.");
		}
		RouteEntry host = findServiceRoute(serviceName);
		if (host == null) {
			host = findPrefixRoute(extractPrefix(serviceName));
		}
		
		return host.getUrl();
	}
}
