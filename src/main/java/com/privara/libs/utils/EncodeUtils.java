package com.privara.libs.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Hashing and encodings of the protocol: md5 for the request signature, passwords and cache file
 * names; Base64 of the text in a given charset for comment content; DES for card codes.
 */
public class EncodeUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("utf-8"));
			char[] out = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[hash[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 (one line) of the text's bytes in charset; "utf-16" puts a big-endian byte order
	 * mark first.
	 */
	public static String encodeWithBase64(CharSequence text, String charset) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.toString().getBytes(charset), Base64.NO_WRAP);
	}

	/**
	 * The text whose bytes in charset are the Base64 data; "utf-16" honours a byte order mark and
	 * reads big-endian without one.
	 */
	public static String decodeWithBase64(String data, String charset) throws UnsupportedEncodingException {
		return new String(Base64.decode(data, Base64.DEFAULT), charset);
	}

	/**
	 * data is Base64 of DES/ECB/PKCS5Padding cipher text; the first 8 bytes of key are the DES
	 * key. The plain text is read as UTF-8.
	 */
	public static String DESDecrypt(String data, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("utf-8"))));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "utf-8");
	}
}
