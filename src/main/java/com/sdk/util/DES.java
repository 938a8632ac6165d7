/*
 * Encrypts and decrypts account fields as UTF-8 text with DES and carries the cipher bytes as
 * Base64. Each call builds its own Cipher.
 */
package com.sdk.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

// 帐号字段的传输编码：DES/ECB/PKCS5Padding + Base64，固定密钥，同一明文得到同一密文
public class DES {
	private static final byte[] KEY = { 'b', 'P', '7', '#', 's', 'D', 'k', '2' };
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encryptDES(String text) throws Exception {
		return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
	}

	// 不是密文（非 Base64、长度不对、填充错误、非 UTF-8）时抛异常
	public static String decryptDES(String text) throws Exception {
		byte[] data = Base64.decode(text);
		// Input that decodes to no bytes, such as an empty string, is rejected before decryption.
		if (data.length == 0) {
			throw new IllegalArgumentException("empty cipher text");
		}
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(data);
		// The strict decoder throws on bytes that are not valid UTF-8 instead of turning them into
		// replacement characters.
		return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
	}

	private static Cipher cipher(int mode) throws Exception {
		// A fresh Cipher per call, since Cipher instances are not thread-safe.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}
}
