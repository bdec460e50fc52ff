// Stand-in for the RSNP client library's RSiException: a call that did not reach the service or got no answer.
package org.robotservices.v02.exception;

public class RSiException extends Exception {
	public RSiException(String message, Throwable cause) {
		super(message, cause);
	}
}
