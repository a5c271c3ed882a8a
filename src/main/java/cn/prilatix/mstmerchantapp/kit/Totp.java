/*
 * Computes a 6-digit time-based one-time code from a shared secret string, using HMAC-SHA1 over
 * the current 30-second step as described in RFC 6238. The same secret gives the same code
 * everywhere within one step.
 */
package cn.prilatix.mstmerchantapp.kit;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 动态口令（RFC 6238 TOTP）
 */
public class Totp {
	// 时间步长30秒
	private static final long TIME_STEP = 30;
	private static final int DIGITS = 6;

	/**
	 * 以secret的UTF-8字节为密钥、HMAC-SHA1、当前30秒时间段算出6位数字口令，不足6位前补0
	 */
	public static String totpEncode(String secret) {
		// Unix seconds divided by 30, e.g. 59 s gives step 1 and 60 s gives step 2.
		long counter = System.currentTimeMillis() / 1000 / TIME_STEP;
		byte[] msg = new byte[8];
		// Writes the counter as 8 big-endian bytes, lowest byte last.
		for (int i = 7; i >= 0; i--) {
			msg[i] = (byte) (counter & 0xff);
			counter >>>= 8;
		}
		try {
			byte[] key = secret.getBytes(StandardCharsets.UTF_8);
			if (key.length == 0) {
				// HMAC补零到块长，空密钥与一个0字节的密钥结果相同；SecretKeySpec不接受空密钥
				key = new byte[] { 0 };
			}
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] hash = mac.doFinal(msg);
			// 动态截取
			int offset = hash[hash.length - 1] & 0x0f;
			// Masking the top byte with 0x7f clears the sign bit, so binary is never negative.
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			// Keeps the last six decimal digits, e.g. 1234567 gives 234567 and 42 is padded to
			// "000042".
			int otp = binary % 1000000;
			String result = Integer.toString(otp);
			while (result.length() < DIGITS) {
				result = "0" + result;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException(e);
		}
	}
}
