package com.bridato.lcc.platform;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * What an LCC client needs from the device: HTTP, log, XML parsers, files, digests and formats.
 */
public interface Platform {

    Encryption getEncryption();

    MessageDigest createMessageDigest(String algorithm);

    FileStreamFactory getFileStreamFactory();

    HttpManager getHttpManager();

    Encoder getEncoder();

    Log getLog();

    DateFormatter getDateFormatter();

    XmlPullParserFactory getXmlPullParserFactory(String type) throws XmlPullParserException;

    FileFactory getFileFactory();

    BufferedOutputStreamFactory getBufferedOutputStreamFactory();

    BufferedInputStreamFactory getBufferedInputStreamFactory();
}
