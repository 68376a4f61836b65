/*
 * doAES runs both public methods' work as a single doFinal over the whole array with
 * AES/ECB/PKCS5Padding. Decrypt output is therefore never longer than its input.
 */
package pelreren.core;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts package data with AES; the key is G.getCryptKey()'s 16 bytes.
 */
public class Utils {

	public static byte[] encryptAES256(byte[] key, byte[] data) {
		return doAES(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decryptAES256(byte[] key, byte[] data) {
		return doAES(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] doAES(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// A wrong key length, or bad padding when decrypting, reaches callers unchecked as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
