package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.minonia.util.Log;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes parsers of the vault's file XML (file details, folder listings, search results).
 */
@Singleton
public class XmlFileParserFactory {

    private final Log log;

    @Inject
    public XmlFileParserFactory(Log log) {
        this.log = log;
    }

    /**
     * A parser of the given stream, which it closes once read.
     */
    public XmlFileParser createParser(InputStream inputStream) {
        return new XmlFileParser(log, inputStream);
    }
}
