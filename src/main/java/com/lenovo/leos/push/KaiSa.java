/*
 * Builds a keyed byte substitution. The constructor derives a shift from the key, fills a
 * 256-entry encryption table and its inverse, then shuffles both in step, so decrypt(encrypt(b))
 * returns b for every byte value. encrypt and decrypt are plain table lookups on the low 8 bits of
 * their argument.
 */
package com.lenovo.leos.push;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class KaiSa {
	private static final String TAG = "KaiSa";
	private static final String DEFAULT_KAISA_ID = "YOUR_DEFAULT_KEY";  
	private final static int KAISA_LENGTH = 256;
	private final static int KAISA_MASK = 0x000000FF;
	
	private final int ENCRYPT_TABLE[] = new int[KAISA_LENGTH];
	private final int DECRYPT_TABLE[] = new int[KAISA_LENGTH];
	
	/**
	 * This field is static, so every construction overwrites it. Instances that already exist are
	 * unaffected, because their tables already hold the shifted values.
	 */
	private static int KAISA_OFFSET = 9;
	public KaiSa(String id) {
		if(id == null || id.length() == 0) {
			id = DEFAULT_KAISA_ID;
		}
		
		byte KAISA_INPUT[] = new byte[16];
		
		long v1 = 0;
		long v2 = 0;
		int i = Math.min(id.getBytes().length, 16);
		long v3 = 0;
		
		// 取id前16个字节做凯撒加密
		for(int k = 0; k < i; k++) {
			v3 += id.getBytes()[k];
			KAISA_INPUT[k] = id.getBytes()[k];
		}
		
		// 以id前16个字节的和对凯撒偏移量初始化
		KAISA_OFFSET = (int) (v3 & KAISA_MASK);
		
		// 对加密及解密表初始化，注意加密与解密是对称的，解密的偏移量则要取相反数
		for(i = 0; i < KAISA_LENGTH; i++) {
			// Example: key "AB" sums to 65+66=131, so ENCRYPT_TABLE[200] starts as 331&255=75 and
			// DECRYPT_TABLE[75] starts as (75-131)&255=200. Negative key bytes are folded in by
			// the same mask.
			ENCRYPT_TABLE[i] = (i + KAISA_OFFSET) & KAISA_MASK;
			DECRYPT_TABLE[i] = (i - KAISA_OFFSET) & KAISA_MASK;
		}
		
		// 对加密和解密表进行打乱，采用8字节longValue的移位及异或进行
		try {
			// Keys shorter than 16 bytes leave the rest of the array zero, so both readLong calls
			// always find eight bytes.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(KAISA_INPUT));
			v1 = dis.readLong();
			v2 = dis.readLong();
	        dis.close();
	        
	        for(i = 0; i < 16; i++) {
	        	byte v4 = (byte) ((v1 >>> i) & 0x0FF);
	        	byte v5 = (byte) ((v2 >>> i) & 0x0FF);
	        	for(int d = 0; d < 16; d++) {
	        		int v6 = ((v4 ^ v5) & 0x0FF);
	        		int tmp = ENCRYPT_TABLE[(i<<4) + d];
	        		ENCRYPT_TABLE[(i<<4) + d] = ENCRYPT_TABLE[v6];
	        		ENCRYPT_TABLE[v6] = tmp;
	        		
	        		// Swapping the decrypt entries at the two swapped encrypt values keeps
	        		// DECRYPT_TABLE the exact inverse of ENCRYPT_TABLE after every step.
	        		tmp = DECRYPT_TABLE[ENCRYPT_TABLE[v6]];
	        		DECRYPT_TABLE[ENCRYPT_TABLE[v6]] = DECRYPT_TABLE[ENCRYPT_TABLE[(i<<4) + d]];
	        		DECRYPT_TABLE[ENCRYPT_TABLE[(i<<4) + d]] = tmp;
	        	}
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public int decrypt(int ci) {
		// Masking lets callers pass signed bytes: -1 looks up index 255.
		return DECRYPT_TABLE[ci & KAISA_MASK];
	}

	public int encrypt(int pi) {
		return ENCRYPT_TABLE[pi & KAISA_MASK];
	}
}
