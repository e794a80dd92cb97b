/*
 * Supplies the Android versions of the platform services, all built from one Context and
 * Configuration. Every getter creates its service on the first call and returns that same instance
 * afterwards. createMessageDigest is the one exception: it builds a new digest on every call.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Encryption;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AndroidPlatform implements Platform {

    private Context context;
    private Configuration configuration;

    private Encryption encryption;
    private com.bridato.lcc.platform.Encoder encoder;
    private HttpManager httpManager;
    private Log log;
    private DateFormatter dateFormatter;
    private XmlPullParserFactory xmlPullParserFactory;
    private FileStreamFactory fileStreamFactory;
    private FileFactory fileFactory;
    private BufferedInputStreamFactory bufferedInputStreamFactory;
    private BufferedOutputStreamFactory bufferedOutputStreamFactory;

    /**
     * Only stores the two values; no service is built until a getter asks for it.
     */
    protected AndroidPlatform(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public Encryption getEncryption() {
        if (encryption == null) {
            encryption = new AndroidEncryption();
        }
        return encryption;
    }

    @Override
    public MessageDigest createMessageDigest(String algorithm) {
        // Not cached, unlike the other services: each call makes a new digest for the given
        // algorithm.
        return new AndroidMessageDigest(algorithm);
    }

    @Override
    public FileStreamFactory getFileStreamFactory() {
        if (fileStreamFactory == null) {
            fileStreamFactory = new AndroidFileStreamFactory();
        }
        return fileStreamFactory;
    }

    @Override
    public HttpManager getHttpManager() {
        // The manager reads its cookie, proxy and redirect settings only once, when it is built
        // here; useGZIP is read again for each request.
        if (httpManager == null) {
            httpManager = new AndroidHttpManager(context, configuration, this);
        }
        return httpManager;
    }

    @Override
    public com.bridato.lcc.platform.Encoder getEncoder() {
        if (encoder == null) {
            encoder = new AndroidEncoder();
        }
        return encoder;
    }

    @Override
    public Log getLog() {
        if (log == null) {
            // The log keeps the configuration and reads logLevel again for each message, unlike
            // the HTTP manager's one-time setup.
            log = new AndroidLog(configuration);
        }
        return log;
    }

    @Override
    public DateFormatter getDateFormatter() {
        if (dateFormatter == null) {
            dateFormatter = new AndroidDateFormatter();
        }
        return dateFormatter;
    }

    @Override
    public XmlPullParserFactory getXmlPullParserFactory(String type)
            throws XmlPullParserException {
        // Only "xml" is accepted, and the check comes before the cache, so any other type throws
        // even after a factory exists. The single factory is namespace-aware and shared by all
        // callers.
        if (!"xml".equals(type)) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        if (xmlPullParserFactory == null) {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
        }
        return xmlPullParserFactory;
    }

    @Override
    public FileFactory getFileFactory() {
        if (fileFactory == null) {
            fileFactory = new AndroidFileFactory();
        }
        return fileFactory;
    }

    @Override
    public BufferedOutputStreamFactory getBufferedOutputStreamFactory() {
        if (bufferedOutputStreamFactory == null) {
            bufferedOutputStreamFactory = new AndroidBufferedOutputStreamFactory();
        }
        return bufferedOutputStreamFactory;
    }

    @Override
    public BufferedInputStreamFactory getBufferedInputStreamFactory() {
        if (bufferedInputStreamFactory == null) {
            bufferedInputStreamFactory = new AndroidBufferedInputStreamFactory();
        }
        return bufferedInputStreamFactory;
    }

}
