/*
 * String helpers: null-or-empty tests, a 64-bit CRC driven by a table filled once in the static
 * block, and hex digests through MessageDigest.
 */
package com.lorretor.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
	private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * Entry i holds the CRC step for the single byte i, so the main loop handles one byte per step
	 * instead of one bit.
	 */
	private static final long[] CRC_TABLE = new long[256];

	static {
		for(int i = 0; i < 256; i++){
			long part = i;
			for(int j = 0; j < 8; j++){
				// One bit per round: shift right, and when the bit just dropped was 1, xor in the
				// polynomial.
				part = (part >> 1) ^ (((int) part & 1) != 0 ? POLY64REV : 0);
			}
			CRC_TABLE[i] = part;
		}
	}

	public static boolean stringNotNullOrEmpty(String s){
		return s != null && s.length() > 0;
	}
	public static boolean stringNullOrEmpty(String s){
		return !stringNotNullOrEmpty(s);
	}
	/**
	 * Table-driven CRC-64 of the string's characters. The value names cache files, so it must stay
	 * stable. A null or empty string gives 0.
	 */
	public static long Crc64Long(String in){
		if(stringNullOrEmpty(in)){
			return 0;
		}
		long crc = INITIALCRC;
		for(int k = 0; k < in.length(); k++){
			// The low byte of the running CRC, xored with the char, selects the entry, so only the
			// low 8 bits of each char reach the index.
			crc = CRC_TABLE[(((int) crc) ^ in.charAt(k)) & 0xff] ^ (crc >> 8);
		}
		return crc;
	}
	public static String md5(String in){
		return digest("MD5", in);
	}
	public static String sha1(String in){
		return digest("SHA-1", in);
	}
	/**
	 * Lowercase hex of the digest of the string's UTF-8 bytes.
	 */
	private static String digest(String algorithm, String in){
		try{
			// in must be non-null, or getBytes throws NullPointerException.
			byte[] hash = MessageDigest.getInstance(algorithm).digest(in.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for(byte b : hash){
				// Masking with 0xff turns a negative byte into 0 to 255, so byte -1 prints as
				// "ff". %02x pads to two digits, so MD5 always yields 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch(NoSuchAlgorithmException e){
			// Both checked exceptions become unchecked, since MD5, SHA-1 and UTF-8 are required on
			// every Java platform.
			throw new RuntimeException(e);
		}
		catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}
}
