package com.minonia.cloudsdk.utils;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

/**
 * 
 * Security class is to have implementations related with checksum value
 *
 */
public class Security {

    private final Log mLog;

    private static final String TAG = "Security";

    /**
     * Bytes read per call, and the largest chunk skipped or hashed at a time.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Constructor of the Security class.
     * 
     */
    public Security(Log log) {
        mLog = log;
    }

    /**
     * This method returns the sha256 hex equivalent of given byte[].
     * 
     * @param data
     * @return String represents the SHA256 checksum, or an empty string if unavailable.
     */
    public String sha256(byte[] data) {
        // Left empty if SHA-256 is unavailable, so that case returns "".
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            byte[] mdbytes = md.digest();

            sb = new StringBuilder(mdbytes.length);
            for (int i = 0; i < mdbytes.length; i++) {
                // Masking with 0xff stops sign extension; a byte 0x0a gives "a", padded to "0a",
                // so 32 digest bytes give 64 characters.
                String hex = Integer.toHexString(0xff & mdbytes[i]);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException ex) {
            // algorithm unavailable: an empty string is returned
        }
        return sb.toString();
    }

    public String sha256(String filePath) {
        // A negative length hashes the whole file.
        return sha256(filePath, -1, -1);
    }

    /**
     * This method returns the sha256 hex equivalent of given file.
     * 
     * @param filePath
     * @param offset sets to check starting byte.
     * @param length to know number of bytes to be taken from starting byte.
     * @return String represents the SHA256 checksum.
     */
    public String sha256(String filePath, long offset, long length) {
        byte[] digest = sha256digest(filePath, offset, length);
        // A missing or unreadable file gives "" rather than null.
        return digest != null ? byte2Hex(digest) : "";
    }

    public byte[] sha256digest(String filePath, long offset, long length) {
        byte[] digest = null;
        File file = new File(filePath);
        if (file.exists() && file.length() >= 0) {
            FileInputStream fis = null;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                fis = new FileInputStream(file);

                byte[] dataBytes = new byte[BUFFER_SIZE];

                int nread = 0;

                // With a negative length the offset is ignored and the whole file is hashed.
                if (length < 0) {
                    while ((nread = fis.read(dataBytes)) != -1) {
                        md.update(dataBytes, 0, nread);
                    }
                } else {
                    // ignore
                    while (offset > 0 && (nread = fis.read(dataBytes, 0, (int) Math.min(BUFFER_SIZE, offset))) != -1) {
                        offset -= nread;
                    }
                    // calculate
                    while (length > 0 && (nread = fis.read(dataBytes, 0, (int) Math.min(BUFFER_SIZE, length))) != -1) {
                        length -= nread;
                        md.update(dataBytes, 0, nread);
                    }
                }

                digest = md.digest();
            } catch (FileNotFoundException e) {
                // no digest: null is returned
            } catch (IOException e) {
                // no digest: null is returned
            } catch (NoSuchAlgorithmException e) {
                // no digest: null is returned
            } finally {
                // Also runs when the stream was never opened.
                IOUtils.closeQuietly(fis);
            }
        }
        return digest;
    }

    /**
     * This method returns the readable format from given byte[].
     * 
     * @param bArr byte[].
     * @return String represents the given bytes in hex format.
     */
    public String byte2Hex(byte[] bArr) {
        // Same two-characters-per-byte encoding as sha256(byte[]); a null array throws
        // NullPointerException.
        StringBuilder sb = new StringBuilder(bArr.length);
        for (int i = 0; i < bArr.length; i++) {
            String hex = Integer.toHexString(0xff & bArr[i]);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
