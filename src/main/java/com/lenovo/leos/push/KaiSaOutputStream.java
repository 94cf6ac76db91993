/*
 * Mirrors KaiSaInputStream: bytes pass through the key's encrypt table before reaching the file.
 * Two static helpers turn a string into a hex string of encrypted bytes or copy a plain file into
 * a KaiSaOutputStream. The string helper's output is the format KaiSaInputStream.decrypt(String,
 * String) parses back.
 */
package com.lenovo.leos.push;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KaiSaOutputStream extends FileOutputStream {
	private static final int BUFFER_SIZE = 8*1024;
	private KaiSa	mKaiSa = null;
	
	public KaiSaOutputStream(String name, String key) throws FileNotFoundException {
		super(name);
		mKaiSa = new KaiSa(key);
	}

	public KaiSaOutputStream(File file, String key) throws FileNotFoundException {
		super(file);
		mKaiSa = new KaiSa(key);
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		// Encodes in place, so the caller's array holds ciphertext after the call. Only positions
		// offset through offset+length-1 are touched.
		for(int i = offset; i < offset + length; i++) {
			bytes[i] = (byte) mKaiSa.encrypt(bytes[i]);
		}
		
		super.write(bytes, offset, length);
	}

	@Override
	public void write(int oneByte) throws IOException {
		// encrypt masks the int to its low 8 bits, and FileOutputStream writes only the low byte,
		// so any int argument maps to one table entry.
		int encryptByte = mKaiSa.encrypt(oneByte);
		super.write(encryptByte);
	}

	// encrypt string need previously
	public static String encrypt(String data, String key) {
		if(data == null || key == null) {
			return null;
		}
		
		String ec = "";
		String rs = null;
		
		try {
			KaiSa kaisa = new KaiSa(key);
			if(kaisa == null) {
				return rs;
			}
			
			// Bytes come from the platform default charset. Each encrypted byte becomes two hex
			// digits, so the result is twice the byte count in length.
			byte[] dd = new byte[data.getBytes().length];
			if(dd == null) {
				return rs;
			}
			System.arraycopy(data.getBytes(), 0, dd, 0, data.getBytes().length);
			
			for(int i = 0; i < dd.length; i++) {
				dd[i] = (byte) kaisa.encrypt(dd[i]);
				// %x on a negative byte adds 256, so -1 prints as ff rather than as a longer
				// value. This keeps every byte at exactly two characters.
				ec += String.format("%02x", dd[i]);
			}
			
			rs = ec;
		} catch(NullPointerException e){
			e.printStackTrace();
			rs = ec;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			rs = ec;
		} catch(Exception e) {
			e.printStackTrace();
			rs = ec;
		}
		return rs;
	}

	// encrypt file need previously
	public static boolean encrypt(String srcFile, String desFile, String key) {
		boolean res = false;
		
		try {
			File file = new File(srcFile);
			if(file.exists()) {
				InputStream is = new FileInputStream(file);
				if(is == null)
					return res;
				
				KaiSaOutputStream kaisaOutput = new KaiSaOutputStream(desFile, key);
				if(kaisaOutput == null)
					return res;
				
				// Same chunking as the decrypt copy: buffers of at most 8K are used until
				// file.length() bytes have been counted. A 10000-byte file is therefore handled as
				// 8192 then 1808 bytes.
				long fl = file.length();
					
				int len = 0;
				while(fl >= 0) {
					byte[] buffer;
					if(fl >= BUFFER_SIZE)
						buffer = new byte[BUFFER_SIZE];
					else
						buffer = new byte[(int)fl];
					len = is.read(buffer);
					fl = fl - len;
					kaisaOutput.write(buffer);
					if(fl <= 0)
						break;
				}
				kaisaOutput.flush();
				kaisaOutput.close();
				is.close();
				res = true;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}

}
