/*
 * Converts non-ASCII text to backslash-u escapes and back. The decoder converts only complete
 * six-character escapes and copies everything else, so unescaped text passes through unchanged.
 */
package com.galrotix.utils;

/**
 * 文字传输转码：非ASCII字符与Unicode转义(反斜杠u加4位十六进制)互转
 */
public class UnicodeUtil {

	/**
	 * 把非ASCII字符写成Unicode转义，ASCII字符原样保留
	 */
	public static String encodeString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() * 2);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Each UTF-16 unit is escaped on its own, so a character outside the BMP becomes two
			// escapes that decode back into the same surrogate pair.
			if (c > 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 把Unicode转义还原成字符，其余文字(包括未转码的普通文字)原样保留
	 */
	public static String decodeString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// The length check guarantees isHex four readable characters; a backslash not followed
			// by u and four hex digits is copied as is.
			if (c == '\\' && i + 6 <= str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/** str从start起的4个字符是否都是十六进制数字 */
	private static boolean isHex(String str, int start) {
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

}
