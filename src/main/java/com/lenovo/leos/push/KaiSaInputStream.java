/*
 * Wraps a file stream with KaiSa so bytes are read back through the key's decrypt table. Two
 * static helpers are built on it. One turns a hex string into decrypted text; the other copies a
 * file through a KaiSaInputStream into a destination file. They reverse KaiSaOutputStream's
 * helpers only when given the same key string, since the key alone fixes the tables.
 */
package com.lenovo.leos.push;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class KaiSaInputStream extends FileInputStream {
	private static final int	BUFFER_SIZE = 8*1024;		// 8K buffer
	private KaiSa				mKaiSa = null;
	
	public KaiSaInputStream(File file, String key) throws FileNotFoundException {
		super(file);
		mKaiSa = new KaiSa(key);
	}

	public KaiSaInputStream(String name, String key) throws FileNotFoundException {
		super(name);
		mKaiSa = new KaiSa(key);
	}

	@Override
	public int read(byte[] bytes, int offset, int length) throws IOException {
		int n = super.read(bytes, offset, length);
		
		// Only the n bytes actually read, starting at offset, are decoded. The end-of-stream
		// result -1 is passed back unchanged.
		if(-1 != n) {
			for(int i = offset; i < offset + n; i++) {
				bytes[i] = (byte) mKaiSa.decrypt(bytes[i]);
			}
		}
		
		return n;
	}

	// decrypt string encrypted previously
	public static String decrypt(String data, String key) {
		if(data == null || key == null) {
			return null;
		}
		
		String rs = null;
		
		try {
			KaiSa kaisa = new KaiSa(key);
			if(kaisa == null) {
				return rs;
			}
				
			int ls = data.length();
			// Two hex characters make one byte. For example, "ff" parses to 255 and is stored as
			// -1, which decrypt masks back to index 255. An odd-length string runs past its end in
			// substring; that exception is caught below, so null is returned.
			byte dd[] = new byte[ls>>1];
			if(dd == null) {
				return rs;
			}
			
			for(int i = 0; i < data.length(); i = i + 2) {
				dd[i>>1] = (byte) Integer.parseInt(data.substring(i, i+2), 16);
			}
			
			for(int i = 0; i < dd.length; i++) {
				dd[i] = (byte) kaisa.decrypt(dd[i]);
			}
			
			// Bytes become text with the platform default charset, matching the getBytes call on
			// the encrypting side.
			rs = new String(dd);
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} catch(NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	// decrypt file encrypted previously
	public static boolean decrypt(String srcFile, String desFile, String key) {
		boolean res = false;
		
		try {
			File file = new File(srcFile);
			if(file.exists()) {
				KaiSaInputStream kaisaInput = new KaiSaInputStream(file, key);
				if(kaisaInput == null)
					return res;
				
				OutputStream os = new FileOutputStream(desFile);
				if(os == null)
					return res;
				
				// Each buffer is sized to what remains, at most 8K. A 10000-byte file is handled
				// as 8192 then 1808 bytes. An empty file gives one zero-length pass before the
				// break.
				long fl = file.length();
					
				int len = 0;
				while(fl >= 0) {
					byte[] buffer;
					if(fl >= BUFFER_SIZE)
						buffer = new byte[BUFFER_SIZE];
					else
						buffer = new byte[(int)fl];
					len = kaisaInput.read(buffer);
					fl = fl - len;
					os.write(buffer);
					if(fl <= 0)
						break;
				}
				os.flush();
				os.close();
				kaisaInput.close();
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
