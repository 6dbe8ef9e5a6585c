/*
 * Hashes the seed with SHA-256 and copies the first length bytes of the digest. A length above 32
 * leaves the extra bytes zero, and a negative length throws.
 */
package com.torbedor.iReader.tools;

import java.security.MessageDigest;

/**
 * 由种子得到定长密钥：SHA-256摘要取前length字节
 */
public class KeyDerivation {

	public static byte[] deriveKey(byte[] seed, int length) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
		byte[] key = new byte[length];
		System.arraycopy(digest, 0, key, 0, Math.min(length, digest.length));
		return key;
	}
}
