package com.lormerel.module.gasstation.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES text encryption of the HttpHelper protocol.
 * <ul>
 * <li>cipher: DES/ECB/PKCS5Padding;</li>
 * <li>key: the first 8 bytes of the key text in UTF-8 (a shorter key is padded with zero
 * bytes);</li>
 * <li>plain text: UTF-8 bytes; cipher text: standard Base64 of the cipher bytes, no line breaks
 * (android.util.Base64.NO_WRAP).</li>
 * </ul>
 * Errors (e.g. text that is not Base64 or does not decrypt) are thrown as
 * IllegalArgumentException.
 */
public class DESUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encode(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(keyBytes(key))));
			return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES encode failed", e);
		}
	}

	public static String decode(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(keyBytes(key))));
			return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES decode failed", e);
		}
	}

	/** First 8 UTF-8 bytes of the key, zero-padded to 8. */
	private static byte[] keyBytes(String key) {
		return Arrays.copyOf(key.getBytes(UTF8), 8);
	}
}
