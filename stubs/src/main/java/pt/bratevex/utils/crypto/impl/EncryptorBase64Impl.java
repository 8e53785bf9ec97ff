/*
 * Stand-in for outside code (pt.bratevex.utils, not available): the encoding the module's document
 * links need; the text is XORed with the seed and written in URL-safe Base64.
 */
package pt.bratevex.utils.crypto.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pt.bratevex.utils.crypto.IEncryptor;

/**
 * Seeded, reversible link token.
 */
public class EncryptorBase64Impl implements IEncryptor {

	private byte[] seed = new byte[] { 0 };

	@Override
	public void setSeed(String seed) {
		this.seed = seed.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String encrypt(String text) {
		return Base64.getUrlEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public Object decrypt(String token) {
		return new String(xor(Base64.getUrlDecoder().decode(token)), StandardCharsets.UTF_8);
	}

	private byte[] xor(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = (byte) (data[i] ^ seed[i % seed.length]);
		return result;
	}
}
