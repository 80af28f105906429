package prj.iyinghun.platform.sdk.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RC4 {

	/**
	 * RC4-decrypts data with the key's UTF-8 bytes and returns the UTF-8 text.
	 */
	public static String decry_RC4(byte[] data, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
