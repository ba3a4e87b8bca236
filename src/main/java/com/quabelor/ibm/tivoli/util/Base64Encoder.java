package com.quabelor.ibm.tivoli.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding of strings, as the HTTP Basic Authorization header needs it.
 */
public class Base64Encoder
{
	/**
	 * @param value the text to encode, for example "user:password"
	 * @return the Base64 form of the text's UTF-8 bytes
	 */
	public static String encode(String value)
	{
		// UTF-8 is fixed, so the result does not depend on the platform charset. For example,
		// "user:password" always gives the same text.
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}
}
