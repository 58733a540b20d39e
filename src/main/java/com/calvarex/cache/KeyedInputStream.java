/*
 * Wraps a stream and XORs each byte with the low 8 bits of a key state that advances once per
 * byte. Decoding starts from a state derived from the asset name, so the same name must be given
 * that was used for the data.
 */
package com.calvarex.cache;

import com.calvarex.engine.math.MathUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Decodes an asset by XOR with a key stream seeded from the asset name.
class KeyedInputStream extends FilterInputStream {
	private int keyState = 2127912214;
	
	KeyedInputStream(final InputStream decorated, final String name) {
		super(decorated);
		// Folds the name into the key from its last character to its first; a zero state is
		// swapped for a fixed nonzero one.
		for (int j = name.length() - 1; j >= 0; j--) {
			keyState = MathUtils.scrambleInt(keyState ^ name.charAt(j));
			if (keyState == 0)
				keyState = -1252372727;
		}
	}
	
	@Override
	public int read() throws IOException {
		int c = -1;
		final int input = in.read();
		// At end of stream, -1 passes through and the state does not advance.
		if (input != -1) {
			c = (keyState ^ input) & 0xff;
			keyState = MathUtils.scrambleInt(keyState);
		}
		return c;
	}
		
	@Override
	public int read(final byte[] buffer, final int offset, final int length) throws IOException {
		// FilterInputStream hands this block read straight to the wrapped stream, so bytes are
		// decoded only here. The per-byte key sequence matches read(), so the two paths can be
		// mixed.
		int readBytes = super.read(buffer, offset, length);
		if (readBytes > 0) {
			int newKey = keyState;
			for (int j = 0, k = offset; j < readBytes; j++, k++) {
				buffer[k] ^= (byte) newKey;
				newKey = MathUtils.scrambleInt(newKey);
			}
			keyState = newKey;
		}
		return readBytes;
	}
}
