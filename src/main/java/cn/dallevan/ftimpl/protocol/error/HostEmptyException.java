/*
 * Checked exception signalling that there are no configured route entries from which to resolve a
 * host.
 */
package cn.dallevan.ftimpl.protocol.error;

public class HostEmptyException extends Exception {
	
	
	public HostEmptyException() {
		super();
	}
	
	public HostEmptyException(String detailMessage) {
		super(detailMessage);
	}
}
