/*
 * Wraps a pair of DES ciphers built from one key text and turns encrypted bytes into lowercase
 * hex. Both constructors set up the ciphers. Encryption failures show up as null results rather
 * than exceptions.
 */
package com.welvavan.gametoolsdwaf.files;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	private Cipher encryptor = null;
	private Cipher decryptor = null;

	public DesCipher() {
		// The no-argument constructor uses a fixed key text.
		this("DES_KEY_PLACEHOLDER");
	}

	public DesCipher(String keyText) {
		try {
			// getBytes uses the platform default charset, so the derived key bytes can differ
			// between platforms for non-ASCII key text.
			Key secretKey = buildKey(keyText.getBytes());
			this.encryptor = Cipher.getInstance("DES");
			this.encryptor.init(Cipher.ENCRYPT_MODE, secretKey);
			this.decryptor = Cipher.getInstance("DES");
			this.decryptor.init(Cipher.DECRYPT_MODE, secretKey);
		} catch (Exception e) {
		}
	}

	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		int i = bytes.length;
		StringBuffer sb = new StringBuffer(i * 2);
		for (int j = 0; j < i; ++j) {
			int k;
			// Negative bytes are shifted into 0..255, for example -1 becomes 255 and prints as
			// "ff".
			for (k = bytes[j]; k < 0; k += 256) {
			}

			// A leading zero keeps two digits per byte, so 10 prints as "0a".
			if (k < 16) {
				sb.append("0");
			}

			sb.append(Integer.toString(k, 16));
		}

		return sb.toString();
	}

	// DES uses the first 8 bytes of the key text, zero-padded when shorter.
	private Key buildKey(byte[] keyData) {
		byte[] keyBytes = new byte[8];

		for (int i = 0; (i < keyData.length)
				&& (i < keyBytes.length); ++i) {
			keyBytes[i] = keyData[i];
		}

		return new SecretKeySpec(keyBytes, "DES");
	}

	public String encryptString(String text) {
		byte[] encrypted = encryptBytes(text.getBytes());

		return toHex(encrypted);
	}

	public byte[] encryptBytes(byte[] data) {
		byte[] encrypted = null;
		try {
			encrypted = this.encryptor.doFinal(data);
		} catch (Exception e) {
		}

		return encrypted;
	}
}
