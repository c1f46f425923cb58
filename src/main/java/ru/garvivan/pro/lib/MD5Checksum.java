/*
 * Computes the MD5 digest of a file by streaming it through MessageDigest in 8 KB blocks, then
 * writes the 16 digest bytes as 32 hex characters.
 */
package ru.garvivan.pro.lib;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Checksum {
	
	//MD5 of the file's bytes as a lowercase hex string
	public static String getMD5Checksum(String _path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(_path);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
		} finally {
			// Closed in finally, so the stream is released even when a read throws; the exception
			// still reaches the caller.
			is.close();
		}
		
		byte[] digest = md.digest();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// OR-ing 0x100 forces three hex digits and substring(1) drops the leading 1, keeping a
			// leading zero: byte 0x0a gives 0x10a, "10a", then "0a".
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}
}
