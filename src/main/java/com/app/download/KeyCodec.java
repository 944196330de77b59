/*
 * Base64-encodes key bytes as a single line with no line breaks.
 */
package com.app.download;

import android.util.Base64;

/**
 * 签名密钥的编码。
 */
final class KeyCodec {

	static byte[] encode(byte[] key) {
		return Base64.encode(key, Base64.NO_WRAP);
	}
}
