package com.minonia.mct.sdk.transfer.dv.operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * A file part of a multipart upload that reports how many bytes have been written so far.
 */
public class CountingFileRequestBody extends TypedFile {

    private static final int BUFFER_SIZE = 8192;

    private final File content;
    private final String name;
    private final ProgressListener listener;

    /**
     * @param file the file described by the part
     * @param name the part's file name
     * @param content the file whose bytes are sent
     */
    public CountingFileRequestBody(String mimeType, File file, String name, File content, ProgressListener listener) {
        super(mimeType, file);
        this.name = name;
        this.content = content;
        this.listener = listener;
    }

    @Override
    public String fileName() {
        return name;
    }

    @Override
    public long length() {
        return content.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        InputStream in = new FileInputStream(content);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (listener != null) {
                    listener.transferred(total);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Receives the number of bytes written so far.
     */
    public interface ProgressListener {
        void transferred(long num);
    }
}
