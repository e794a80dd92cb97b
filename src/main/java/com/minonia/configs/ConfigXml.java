package com.minonia.configs;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the configuration documents (SNC, carrier and client configuration) into a small element
 * tree: each element keeps its local name, attributes, text and child elements. Namespaces are
 * accepted but not required.
 */
public final class ConfigXml {

    private final String mName;
    private final Map<String, String> mAttributes = new HashMap<String, String>();
    private final List<ConfigXml> mChildren = new ArrayList<ConfigXml>();
    private final StringBuilder mText = new StringBuilder();

    private ConfigXml(String name) {
        mName = name;
    }

    /**
     * Parses a whole document and returns its root element, or null when the stream holds no
     * element at all.
     */
    public static ConfigXml parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        return event == XmlPullParser.START_TAG ? read(parser) : null;
    }

    /** Reads the element the parser stands on, up to and including its end tag. */
    private static ConfigXml read(XmlPullParser parser) throws XmlPullParserException, IOException {
        ConfigXml element = new ConfigXml(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                element.mChildren.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                element.mText.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in <" + element.mName + ">");
            }
        }
        return element;
    }

    public String getName() {
        return mName;
    }

    /** The attribute's value, or null when the element has none of that name. */
    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(mAttributes);
    }

    /** The element's own text, trimmed. */
    public String getText() {
        return mText.toString().trim();
    }

    public List<ConfigXml> getChildren() {
        return Collections.unmodifiableList(mChildren);
    }

    public boolean isLeaf() {
        return mChildren.isEmpty();
    }

    /**
     * The element's attributes and the texts of its leaf children as one map; a child's text wins
     * over an attribute of the same name. Children that have children of their own are left out.
     */
    public Map<String, String> getValues() {
        Map<String, String> values = new HashMap<String, String>(mAttributes);
        for (ConfigXml child : mChildren) {
            if (child.isLeaf()) {
                values.put(child.getName(), child.getText());
            }
        }
        return values;
    }
}
