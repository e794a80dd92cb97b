package com.minonia.p2p.utilities;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.ServerSocket;

public class MinoniaIOUtils {

    //using 256K buffers
    private static final int   DEFAULT_BUFFER_SIZE = 256 * 1024;

    /** <p>A Stream progress callback.</p> */
    public interface IProgressCallback {
        void onProgress(long total);
    }

    /**
     * Copies through one buffer of bufSize bytes (256 KiB when bufSize is not positive) until end
     * of stream, reports the running byte count after each chunk and returns the byte count.
     * Neither stream is closed or flushed here.
     */
    public static long copyWithProgress(InputStream src, OutputStream dst,
                                        int bufSize, IProgressCallback callback) throws IOException {
        final byte[] buf = new byte[bufSize > 0 ? bufSize : DEFAULT_BUFFER_SIZE ];
        return copyBuffered(src, dst, buf, callback);
    }

    /**
     * Uses a 64 KiB buffer. The caller still owns both streams and must close them.
     */
    public static long copyStream(InputStream src, OutputStream dst) throws IOException {
        final byte[] buf = new byte[64 * 1024 ];
        return copyBuffered(src, dst, buf, null);
    }

    /**
     * Stops only when read returns -1. A zero-length read just loops again.
     */
    static private long copyBuffered(InputStream src, OutputStream dst, byte[] buf,
                                     IProgressCallback callback) throws IOException {
        long count = 0;
        while (true) {
            int cnt = src.read(buf);
            if (-1 == cnt) {
                break;
            } else {
                dst.write(buf, 0, cnt);
                count += cnt;
                if (callback != null) {
                    callback.onProgress(count);
                }
            }
        }
        return count;
    }

    //copies all characters; returns -1 if the count does not fit into an int
    private static int copyChars(Reader src, Writer dst)
            throws IOException {
        final int IO_BUFFER_SIZE = 64 * 1024;
        char buf[] = new char[IO_BUFFER_SIZE];
        long count = 0;
        int cnt;

        while ((cnt = src.read(buf)) != -1) {
            dst.write(buf, 0, cnt);
            count += cnt;
        }
        return (count > Integer.MAX_VALUE) ? -1 : (int) count;
    }

    /**
     * <p>Reads the whole input stream into a string using the default charset.</p>
     *
     *
     * @param  entityStream input stream
     * @return string representation of input
     * @throws IOException on any I/O error
     */
    public static String readToString(InputStream entityStream) throws IOException {
        final boolean hasJak = false;
        final StringBuilderWriter buffer = new StringBuilderWriter();
        final Reader in;
        final String charset = null;

            if( !hasJak  ){
                in = new InputStreamReader(entityStream);
            }else{
                in = new InputStreamReader(entityStream, charset);
            }

        // Holds the whole stream in memory as one string. The input stream is left open for the
        // caller.
        copyChars(in, buffer);
        return buffer.toString();
    }

    /**
     * Catches Throwable, so even an Error from close is swallowed. A null argument does nothing.
     */
    public static void closeQuietly(Closeable s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Throwable ignore) {
            // ignore not existing or already closed resource
        }
    }

    public static void closeServerSocketQuietly(ServerSocket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Throwable ignore) {
            // ignore not existing or already closed socket
        }
    }

    /**
     * A Writer over a StringBuilder with no locking of its own, so one instance should stay on one
     * thread.
     */
    static class StringBuilderWriter extends Writer implements Serializable {

        private final StringBuilder builder;

        public StringBuilderWriter() {
            this.builder = new StringBuilder();
        }


        @Override
        public Writer append(char value) {
            builder.append(value);
            return this;
        }

        @Override
        public Writer append(CharSequence value) {
            builder.append(value);
            return this;
        }

        @Override
        public Writer append(CharSequence value, int start, int end) {
            builder.append(value, start, end);
            return this;
        }

        /**
         * Closing this writer has no effect. The methods in this
         * class can be called after the writer has been closed without generating
         * an <code>IOException</code>.
         */
        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        /**
         * A null string adds nothing here, whereas append(null) goes to StringBuilder and adds the
         * text "null".
         */
        @Override
        public void write(String value) {
            if (value != null) {
                builder.append(value);
            }
        }

        /**
         * Null arrays are skipped, but a bad offset or length still throws from StringBuilder.
         */
        @Override
        public void write(char[] value, int offset, int length) {
            if (value != null) {
                builder.append(value, offset, length);
            }
        }

        public StringBuilder getBuilder() {
            return builder;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

}
