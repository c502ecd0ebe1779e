/*
 * Checked exception built from a message only, with a null cause.
 */
package com.pingplusplus.nocard.exception;

public class PingppException extends Exception {

	private static final long serialVersionUID = 1L;

	public PingppException(String message) {
		super(message, null);
	}

}
