/*
 * Contract for resolving a host URL string from a lookup key.
 */
package cn.dallevan.ftimpl.protocol.host;

public interface HostProvider {
	
	public String getHost(String key);
}
