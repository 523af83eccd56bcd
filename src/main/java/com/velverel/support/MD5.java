/*
 * Reads a file in 64 KB chunks through MessageDigest and can compare the result with an expected
 * sum.
 */
package com.velverel.support;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a whole file, as lower-case hex.
 */
public class MD5 {
	public static boolean checkMD5Sum(String path, String md5) {
		String sum = md5sum(path);
		// The comparison ignores case, so an upper-case expected sum matches. A null expected sum
		// or an unreadable file gives false.
		return sum != null && sum.equalsIgnoreCase(md5);
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String md5sum(String path) {
		// try-with-resources closes the stream on every path.
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Negative bytes format as unsigned, so -1 becomes "ff". Each byte always gives
				// two digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
