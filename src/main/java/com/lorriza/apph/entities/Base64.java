/*
 * Wraps java.util.Base64, turning null or empty input into an empty string instead of passing it
 * to the encoder.
 */
package com.lorriza.apph.entities;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padded). With lineSep the output is broken into MIME
 * lines of 76 characters, separated by CRLF.
 */
public class Base64
{
	public static String encodeToString(byte[] data, boolean lineSep)
	{
		if (data == null || data.length == 0)
			return "";
		return lineSep ? java.util.Base64.getMimeEncoder().encodeToString(data)
				: java.util.Base64.getEncoder().encodeToString(data);
	}
}
