/*
 * Serializes one model object through DataModelSerializer into a complete UTF-8 XML document held
 * in memory, with namespace as the default when the object names none.
 */
package com.bridato.serialization;

import com.bridato.lcc.LCCObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The XML body of a model object sent by the REST layer.
 */
public class LCCObjectInputStream {

    private final XmlPullParserFactory factory;
    private final DataModelSerializer serializer;
    private final String namespace;
    private final LCCObject object;

    public LCCObjectInputStream(XmlPullParserFactory factory, DataModelSerializer serializer, String namespace, LCCObject object) {
        this.factory = factory;
        this.serializer = serializer;
        this.namespace = namespace;
        this.object = object;
    }

    /**
     * Each call creates a fresh XmlSerializer and returns the whole document as bytes; an
     * XmlPullParserException from the factory is rethrown as IOException.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            XmlSerializer out = factory.newSerializer();
            out.setOutput(bytes, "UTF-8");
            out.startDocument("UTF-8", null);
            serializer.serialize(out, object, namespace);
            out.endDocument();
            // Pushes buffered output into bytes before toByteArray reads it.
            out.flush();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return bytes.toByteArray();
    }
}
