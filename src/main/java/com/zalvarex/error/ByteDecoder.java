/*
 * Decodes Base64 with Android's default flags and turns the platform's IllegalArgumentException
 * into the checked ProcessingException.
 */
package com.zalvarex.error;

import android.util.Base64;

/**
 * Plain Base64 decoding; malformed input is reported as ProcessingException.
 */
public class ByteDecoder {

	public static byte[] decode(String input) throws ProcessingException {
		// The string is turned into bytes with the platform default charset.
		return decode(input.getBytes());
	}

	public static byte[] decode(byte[] input) throws ProcessingException {
		try {
			return Base64.decode(input, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new ProcessingException(e.getMessage());
		}
	}
}
