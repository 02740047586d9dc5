/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.sec;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding，固定8字节密钥（ASCII "FsdpDes2"）；密文为大写十六进制，明文为UTF-8 */
public class DES {
	private static final byte[] KEY = "FsdpDes2".getBytes(StandardCharsets.US_ASCII);
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String encryptString(String str) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0xF];
			out[i * 2 + 1] = HEX[data[i] & 0xF];
		}
		return new String(out);
	}

	public static byte[] decryptString(String hex) throws Exception {
		String s = hex.trim();
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"));
		return cipher;
	}
}
