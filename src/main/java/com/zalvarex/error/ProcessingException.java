/*
 * Checked exception with an optional detail message.
 */
package com.zalvarex.error;

public class ProcessingException extends Exception {

	public ProcessingException() {
	}

	public ProcessingException(String detailMessage) {
		super(detailMessage);
	}

}
