package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import java.io.InputStream;

/**
 * 
 * <code>XmlPlaylistParserFactory</code> represent contract for XmlPlaylistParser object
 *         creation.
 * 
 */
public interface XmlPlaylistParserFactory  {

    /**
     * Factory method.
     * 
     * @param aInputStream
     *            input stream with data to parse.
     * @return XmlPlaylistParser instance.
     */
    XmlPlaylistParser newXmlPlaylistParser(InputStream aInputStream);
}
