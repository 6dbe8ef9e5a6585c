/*
 * Decrypts Base64 RSA cipher text with a Base64 X.509 public key, one block at a time, and joins
 * the plaintext as UTF-8.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥解密
 */
public class CryptoUtil2 {

	/**
	 * Cipher text is cut into blocks of this many bytes, the block size of a 1024-bit RSA key.
	 */
	private static final int BLOCK = 128;

	/**
	 * 同decryptByPublicKey，失败返回null
	 */
	public static String decrypt(String data, String publicKey) {
		try {
			return decryptByPublicKey(data, publicKey);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptByPublicKey(String data, String publicKey) throws Exception {
		byte[] encrypted = BASE64.decode(data);
		Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(publicKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For example, 256 bytes of cipher text give two doFinal calls, over bytes 0–127 and
		// 128–255. The plaintext of each block is appended in order.
		for (int i = 0; i < encrypted.length; i += BLOCK) {
			out.write(cipher.doFinal(encrypted, i, Math.min(BLOCK, encrypted.length - i)));
		}
		return out.toString("UTF-8");
	}
}
