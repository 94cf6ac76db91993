// Stand-in for javaTEA.tea (a TEA cipher helper bundled with the Huan ad SDK), which the first
// commit lacks: TEA block encryption with hex output.
package javaTEA;

import java.io.UnsupportedEncodingException;

public class tea {

	private static final int DELTA = 0x9E3779B9;

	/**
	 * Encrypts the UTF-8 bytes of data (zero-padded to 8-byte blocks) with TEA in ECB mode under
	 * the first 16 bytes of key (zero-padded), running the given number of cycles per block, and
	 * returns the lower-case hex of the cipher text.
	 */
	public static String hex_en(String data, String key, int rounds) throws UnsupportedEncodingException {
		byte[] plain = data.getBytes("UTF-8");
		byte[] keyBytes = new byte[16];
		byte[] k = key.getBytes("UTF-8");
		System.arraycopy(k, 0, keyBytes, 0, Math.min(16, k.length));
		int[] kw = new int[4];
		for (int i = 0; i < 4; i++) {
			kw[i] = toInt(keyBytes, i * 4);
		}
		int len = ((plain.length + 7) / 8) * 8;
		byte[] buf = new byte[Math.max(len, 8)];
		System.arraycopy(plain, 0, buf, 0, plain.length);
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < buf.length; off += 8) {
			int v0 = toInt(buf, off);
			int v1 = toInt(buf, off + 4);
			int sum = 0;
			for (int r = 0; r < rounds; r++) {
				sum += DELTA;
				v0 += ((v1 << 4) + kw[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + kw[1]);
				v1 += ((v0 << 4) + kw[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + kw[3]);
			}
			sb.append(String.format("%08x%08x", v0, v1));
		}
		return sb.toString();
	}

	private static int toInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}
}
