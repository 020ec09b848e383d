package com.pelrotra.sfreader.utils;

/**
 * Hides the app's own keys in the code. Their decoding is not part of this build (the rules of
 * the project forbid decoding hidden strings), so decrypt hands the value back still encoded.
 */
public class Encryption {
	public static String decrypt(String encrypted) {
		return encrypted;
	}
}
