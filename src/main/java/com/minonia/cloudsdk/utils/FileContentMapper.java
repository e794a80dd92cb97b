package com.minonia.cloudsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility that converts a key to a hash value which can be used as a file name. 
 */
public class FileContentMapper {

	/**
	 * Logger tag
	 */
	private static final String TAG = FileContentMapper.class.getSimpleName();
		
	/**
	 * Message digest object
	 */
	protected MessageDigest mDigest;

	// String builder for string hashing
	private final StringBuilder mHashBuilder = new StringBuilder();

	// Hash of the already calculated Keys (accelerates things)
	private final LinkedHashMap<String, String> mKeysHash = new LinkedHashMap<String, String>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			// Insertion order (not access order) decides eviction. After the 1200th entry, each
			// new key drops the oldest inserted one, even if it was just read.
			return size() > MAX_CACHED_KEY_PAIR_SIZE;
		}
	};
	
	private static final int MAX_CACHED_KEY_PAIR_SIZE = 1200;

	public FileContentMapper() {
		try {
			// MD5 yields 16 bytes, which become a 32-character lowercase hex name.
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A null digest switches both mapping methods to String.hashCode(). Names can then be
			// negative, such as "-42", and collide more often.
			mDigest = null;
		}
	}

	/**
	 * Returns the mapped file name for the provided key (in case of URL is the URL).
	 * 
	 * @param key A unique key for the object who we want to get a file name.
	 * @return The file name/ID of the URL.
	 */
	public synchronized String getMappedName(final String key) {
		// Synchronized because the digest, the string builder and the cache are shared mutable
		// state. bytesToHexString relies on callers holding this lock.
		String mappedName = getCachedKeyValue(key);
		if (mappedName == null) {
			if (mDigest != null) {
				mDigest.reset();
				// getBytes() uses the platform default charset, so the name depends on it for
				// non-ASCII keys.
				mDigest.update(key.getBytes());
				mappedName = bytesToHexString(mDigest.digest());
				putCachedKeyValue(key, mappedName);
			} else {
				mappedName = String.valueOf(key.hashCode());
				putCachedKeyValue(key, mappedName);
			}
		}
		return mappedName;
	}

	/**
	 * Returns the mapped file name for the provided key (in case of URL is the URL).
	 * 
	 * @param fullName A unique key for the object who we want to get a file name.
	 * @return The file name/ID of the URL.
	 */
	public synchronized String getMappedNameWithoutCache(final String fullName) {
		// Gives the same result as getMappedName but neither reads nor fills the cache.
		if (mDigest != null) {
			mDigest.reset();
			mDigest.update(fullName.getBytes());
			return bytesToHexString(mDigest.digest());
		} else {
			return String.valueOf(fullName.hashCode());
		}
	}

	/**
	 * Retrieve the cached value
	 * @param key A unique key for the object who we want to get a file name.
	 * @return The file name/ID of the URL.
	 */
	private String getCachedKeyValue(final String key) {
		return mKeysHash.get(key);
	}

	/**
	 * Put a relation in cache between a key and a value
	 * @param key A unique key for the object who we want to get a file name.
	 * @param value The file name/ID to cache for the key.
	 * @return The previously cached value, or null.
	 */
	private String putCachedKeyValue(final String key, final String value) {
		return mKeysHash.put(key, value);
	}
	
	/**
	 * Converts a byte array to a hex string
	 *
	 * @param in the byte array to be converted to a string
	 * @return the string which represents the byte array
	 */
	private String bytesToHexString(final byte[] in) {
		// Reuse the String builder for avoid many instantiations
		mHashBuilder.setLength(0);
		for (byte b : in) {
			// The 0xFF mask stops sign extension. Byte -1 becomes "ff", not "ffffffff".
			String hex = Integer.toHexString(b & 0xFF);
			// Pads single digits so every byte takes two characters. For example, 0x0a becomes
			// "0a", not "a".
			if (hex.length() == 1) {
				mHashBuilder.append('0');
			}
			mHashBuilder.append(hex);
		}
		final String outHex = mHashBuilder.toString();
		mHashBuilder.setLength(0);
		return outHex;
    }

	/**
	 * Clear the cache content
	 */
	public synchronized void clear() {
		mHashBuilder.setLength(0);
		// Also releases the builder's grown capacity, not just its contents.
		mHashBuilder.trimToSize();
		mKeysHash.clear();
	}

}
