package com.minonia.p2p.helpers;

import com.minonia.p2p.common.ILogging;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream cipher used between the peers: AES in counter mode, so applying it twice gives the
 * original bytes back and any stream position can be started from. The byte at position p of the
 * wrapped stream is combined with keystream byte (offset + p). Reads go through a buffer of
 * bufferSize bytes. The callback is told once, at the end of the stream or on close.
 */
public class SNCRCipherInputStream extends FilterInputStream {
	private static final int BLOCK = 16;
	private static final byte[] KEY = deriveKey();

	private final Cipher cipher;
	private final byte[] buffer;
	private final ILogging logging;
	private final SNCRCipherInputStream$Callback callback;
	private boolean finished;

	public SNCRCipherInputStream(InputStream in, int bufferSize, long offset, ILogging logging, SNCRCipherInputStream$Callback callback) {
		super(in);
		this.buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
		this.logging = logging;
		this.callback = callback;
		this.cipher = createCipher(offset < 0 ? 0 : offset);
	}

	private static byte[] deriveKey() {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(SNCRCipherInputStream.class.getName().getBytes(StandardCharsets.UTF_8));
			byte[] key = new byte[BLOCK];
			System.arraycopy(hash, 0, key, 0, BLOCK);
			return key;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher createCipher(long offset) {
		try {
			// The counter block starts at the block holding offset; the bytes before offset inside
			// that block are run through the cipher and dropped.
			long block = offset / BLOCK;
			byte[] iv = new byte[BLOCK];
			for (int i = 0; i < 8; i++) {
				iv[BLOCK - 1 - i] = (byte) (block >>> (8 * i));
			}
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			int skip = (int) (offset % BLOCK);
			if (skip > 0) {
				cipher.update(new byte[skip]);
			}
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n;
		do {
			n = read(one, 0, 1);
		} while (n == 0);
		return n < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int n = in.read(buffer, 0, Math.min(len, buffer.length));
		if (n < 0) {
			finish();
			return -1;
		}
		if (n > 0) {
			try {
				cipher.update(buffer, 0, n, b, off);
			} catch (GeneralSecurityException e) {
				if (logging != null) {
					logging.error("stream cipher failed", e);
				}
				throw new IOException(e);
			}
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes still advance the keystream.
		long skipped = 0;
		while (skipped < n) {
			int r = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (r < 0) {
				break;
			}
			skipped += r;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public synchronized void mark(int readlimit) {
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			finish();
		}
	}

	private void finish() {
		if (!finished) {
			finished = true;
			if (callback != null) {
				callback.onFinished();
			}
		}
	}
}
