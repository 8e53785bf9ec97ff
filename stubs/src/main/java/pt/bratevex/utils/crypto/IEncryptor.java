/*
 * Stand-in for outside code (pt.bratevex.utils, not available).
 */
package pt.bratevex.utils.crypto;

/**
 * Turns a text into an opaque token and back, under a seed.
 */
public interface IEncryptor {

	void setSeed(String seed);

	String encrypt(String text);

	Object decrypt(String token);
}
