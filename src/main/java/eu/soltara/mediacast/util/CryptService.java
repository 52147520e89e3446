package eu.soltara.mediacast.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the developer payload of a purchase from the text it is given: a one-way SHA-256 digest
 * in hex, so the payload ties the purchase to that text without revealing it. No key is involved.
 */
public class CryptService {

	public String encrypt(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
