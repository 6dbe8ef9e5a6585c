/*
 * Symmetric AES helpers that pass keys around as BASE64 strings: the key producers return
 * BASE64-encoded 16-byte keys, and every encrypt or decrypt method decodes that string again
 * before use. String methods wrap ciphertext in BASE64, byte methods take and return raw bytes,
 * and the file methods stream through a Cipher in 1024-byte chunks. The CBC methods pass the
 * decoded key bytes as both key and IV, so decryption works only with the same key string that was
 * used to encrypt.
 */
package com.torbedor.iReader.tools;

import com.android.internal.util.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	private static final String ALGORITHM = "AES";
	private static final String EMPTY_STRING = "";
	/**
	 * Chunk size in bytes for the file streaming loops.
	 */
	private static final int CACHE_SIZE = 1024;
	/**
	 * 128 bits gives the 16-byte keys requested from KeyDerivation and KeyGenerator.
	 */
	private static final int KEY_SIZE_BITS = 128;

	public CryptoUtil() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Derives KEY_SIZE_BITS / 8 = 16 key bytes from the seed's bytes in the platform default
	 * charset and returns them BASE64-encoded. Any exception is printed and null is returned, so
	 * callers must check for null.
	 */
	public static String generateKeyFromSeed(String seedStr) {
		try {
			byte[] seed = seedStr.getBytes();
			byte[] keyBytes = KeyDerivation.deriveKey(seed,
					(int) (KEY_SIZE_BITS / 8));
			return BASE64.encode(keyBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Produces a fresh 128-bit key from the JCE KeyGenerator. If AES is unavailable it falls back
	 * to generateKeyFromSeed(EMPTY_STRING), which can itself return null.
	 */
	public static String generateRandomKey() {
		try {
			KeyGenerator kg = KeyGenerator.getInstance("AES");
			kg.init(KEY_SIZE_BITS);
			SecretKey sk = kg.generateKey();
			byte[] raw = sk.getEncoded();

			return BASE64.encode(raw);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return generateKeyFromSeed(EMPTY_STRING);
	}

	/**
	 * Encodes the text as UTF-8, encrypts it with AES/CBC/PKCS7Padding and returns BASE64
	 * ciphertext. The decoded key bytes also serve as the IV, so init throws unless the key
	 * decodes to 16 bytes, the AES block size. Padding rounds the output up to the next multiple
	 * of 16 above the input length: 5 bytes give 16, and 16 give 32.
	 */
	public static String encryptString(String sourceStr, String key)
			throws Exception {
		byte[] sourceArr = sourceStr.getBytes("UTF-8");
		Key k = toSecretKey(BASE64.decode(key));
		byte[] raw = k.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		IvParameterSpec ivspec = new IvParameterSpec(raw);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
		byte[] encryptedArr = cipher.doFinal(sourceArr);

		return BASE64.encode(encryptedArr);
	}

	/**
	 * Same transformation as encryptString, but raw bytes go in and raw ciphertext comes out.
	 * decryptBytes with the same key string reverses it.
	 */
	public static byte[] encryptBytes(byte[] sourceArr, String key)
			throws Exception {
		Key k = toSecretKey(BASE64.decode(key));
		byte[] raw = k.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		IvParameterSpec ivspec = new IvParameterSpec(raw);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
		byte[] encryptedArr = cipher.doFinal(sourceArr);

		return encryptedArr;
	}

	/**
	 * Reverses encryptString: BASE64 ciphertext in, text out. The key spec is built straight from
	 * the decoded bytes instead of through toSecretKey, which yields the same key. Any failure,
	 * such as a wrong key that usually surfaces as BadPaddingException, is printed and null is
	 * returned, so this method does not throw despite its throws clause.
	 */
	public static String decryptString(String sourceStr, String key)
			throws Exception {
		try {
			byte[] encryptedArr = BASE64.decode(sourceStr);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			byte[] keyByte = BASE64.decode(key);

			SecretKeySpec keyspec = new SecretKeySpec(keyByte, ALGORITHM);
			IvParameterSpec ivspec = new IvParameterSpec(keyByte);

			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			byte[] original = cipher.doFinal(encryptedArr);
			String originalString = new String(original);

			return originalString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false without writing anything if the source is missing or is not a regular file.
	 * Otherwise it creates parent directories, creates or truncates the destination, and copies
	 * the source through a CipherInputStream, so the bytes written are ciphertext. Exceptions
	 * propagate to the caller.
	 */
	public static boolean encryptFile(String key, String sourceFilePath,
			String destFilePath) throws Exception {
		File sourceFile = new File(sourceFilePath);
		File destFile = new File(destFilePath);
		if (!sourceFile.exists() || !sourceFile.isFile()) {
			return false;
		}

		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}
		destFile.createNewFile();

		InputStream input = new FileInputStream(sourceFile);
		OutputStream output = new FileOutputStream(destFile);

		Key k = toSecretKey(BASE64.decode(key));
		byte[] raw = k.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		IvParameterSpec ivspec = new IvParameterSpec(raw);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
		CipherInputStream cipherIn = new CipherInputStream(input, cipher);

		byte[] cache = new byte[CACHE_SIZE];
		int nRead = 0;
		// read returns -1 only after the cipher's final padded block has been delivered, so the
		// loop writes the complete ciphertext.
		while ((nRead = cipherIn.read(cache)) != -1) {
			output.write(cache, 0, nRead);
			output.flush();
		}
		output.close();
		cipherIn.close();
		input.close();

		return true;
	}

	/**
	 * 字节流解密（不使用IV）
	 */
	public static byte[] decryptBytesEcb(byte[] sourceArr, String key)
			throws Exception {
		Key k = toSecretKey(BASE64.decode(key));
		byte[] raw = k.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);

		// With only the algorithm name given, mode and padding are the provider's defaults for
		// "AES", so the input must have been produced with that same transformation.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		sourceArr = cipher.doFinal(sourceArr);
		return sourceArr;
	}

	/**
	 * Reverses encryptBytes. A wrong key, or input whose length is not a multiple of 16, makes
	 * doFinal throw.
	 */
	public static byte[] decryptBytes(byte[] sourceArr, String key)
			throws Exception {

		Key k = toSecretKey(BASE64.decode(key));
		byte[] raw = k.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		IvParameterSpec ivspec = new IvParameterSpec(raw);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
		sourceArr = cipher.doFinal(sourceArr);
		return sourceArr;
	}

	/**
	 * Writes the source through a CipherOutputStream, so the destination holds decrypted bytes.
	 * Unlike encryptFile, it catches every exception and returns false, and a false result can
	 * leave a partly written destination file.
	 */
	public static boolean decryptFile(String key, String sourceFilePath,
			String destFilePath) {
		File sourceFile = new File(sourceFilePath);
		File destFile = new File(destFilePath);

		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			if (!sourceFile.exists() || !sourceFile.isFile()) {
				return false;
			}

			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			destFile.createNewFile();

			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(destFile);

			Key k = toSecretKey(BASE64.decode(key));
			byte[] raw = k.getEncoded();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
			IvParameterSpec ivspec = new IvParameterSpec(raw);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
			CipherOutputStream cipherOut = new CipherOutputStream(output,
					cipher);

			byte[] cache = new byte[CACHE_SIZE];
			int nRead = 0;
			while ((nRead = input.read(cache)) != -1) {
				cipherOut.write(cache, 0, nRead);
				cipherOut.flush();
			}
			// Closing cipherOut runs doFinal and writes the last, unpadded block into output, so
			// it must come before output.close(). It also closes output itself.
			cipherOut.close();
			output.close();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit from the try block, so the streams are closed here even after a
			// failure; closing a file stream a second time has no effect.
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Wraps the raw bytes as an AES key without checking their length. Cipher.init later rejects
	 * lengths other than 16, 24 or 32 bytes, and SecretKeySpec throws on an empty array.
	 */
	private static Key toSecretKey(byte[] key) throws Exception {
		SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);

		return secretKey;
	}

}
