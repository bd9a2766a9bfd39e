/*
 * Returns the MD5 digest of a string as 32 uppercase hex characters, or an empty string if no MD5
 * digest can be obtained.
 */
package com.zennovia.client.utils;

import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = s.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Each char is cast to one byte, keeping only its low 8 bits.
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = digest.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads single-digit values so every byte gives two characters: 0x0A gives "0a", later
			// uppercased to "0A".
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		String value = hexValue.toString().toUpperCase();
		return value;
	}

}
