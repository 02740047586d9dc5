/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.sec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 页面AES解密。页面提交值 = Base64(Base64(AES-128-CBC-ZeroPadding(UTF-8明文)))，key与IV均为aesvikey 'AES_IV_KEY_HERE_'，
 * 即 $.base64.encode(CryptoJS.AES.encrypt(text, k, {iv: k, mode: CryptoJS.mode.CBC, padding: CryptoJS.pad.ZeroPadding}).toString())，
 * k = CryptoJS.enc.Utf8.parse(aesvikey)；调用方先去掉外层Base64，decrypt的入参是密文的Base64。
 */
public class AES {
	private static final byte[] KEY = "AES_IV_KEY_HERE_".getBytes(StandardCharsets.US_ASCII);

	public static String decrypt(String base64cipher) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
		byte[] plain = cipher.doFinal(Base64.getDecoder().decode(base64cipher.trim()));
		int len = plain.length;
		while (len > 0 && plain[len - 1] == 0) {
			len--;
		}
		return new String(plain, 0, len, StandardCharsets.UTF_8);
	}
}
