/*
 * Checked exception thrown when a service name is empty or has no dot-separated prefix.
 */
package cn.dallevan.ftimpl.protocol.error;

public class InvalidServiceNameException extends Exception {
	
	
	public InvalidServiceNameException() {
		super();
	}
	
	public InvalidServiceNameException(String detailMessage) {
		super(detailMessage);
	}
}
