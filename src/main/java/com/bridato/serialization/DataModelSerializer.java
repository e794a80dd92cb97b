/*
 * Converts between XML pull-parser events and LCCObject models, using each model's getNames and
 * getPropertyInfo to decide which attributes, child elements and text fill which property.
 * deserialize walks one element to its END_TAG. It recurses into children whose type resolves to a
 * model and converts the text of other children by type name. serialize writes attributes first,
 * then text and child elements, recursing through writeValue for nested models and Vector entries.
 * The models array serves as a registry that turns element names and type names into fresh
 * instances.
 */
package com.bridato.serialization;

import com.bridato.kobjects.isodate.IsoDate;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads XML into the dispatcher's model objects and writes them back. An element maps to the model
 * whose class name is the element's local name; its children, attributes and text fill the
 * properties that the model describes through getPropertyInfo. Unknown children are skipped.
 */
public class DataModelSerializer {

    /**
     * Prototype instances: only their class names, classes and property mappings are read, and
     * lookups create new instances by reflection.
     */
    private final LCCObject[] models;
    private final Log log;

    public DataModelSerializer(LCCObject[] models, Log log) {
        // A null array becomes empty, so newModel finds nothing and deserialize without a target
        // returns the element's text.
        this.models = models != null ? models : new LCCObject[0];
        this.log = log;
    }

    /**
     * Deserializes the element the parser stands on. With no target the model is chosen by the
     * element's name; an element that names no model is returned as its text.
     */
    public Object deserialize(XmlPullParser parser, Object target, String namespace, String name, String defaultNamespace) throws XmlPullParserException, IOException {
        // A target that is not an LCCObject, including null, falls back to choosing the model by
        // name.
        LCCObject object = target instanceof LCCObject ? (LCCObject) target : newModel(name);
        if (object == null) {
            // readText consumes up to this element's END_TAG, so the caller resumes after it just
            // as in the model path.
            return readText(parser);
        }
        // Property infos are rebuilt from the object on every call; attributes match by local name
        // only, and an attribute with no matching property is ignored.
        PropertyInfo[] infos = propertyInfos(object);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            PropertyInfo info = find(infos, parser.getAttributeName(i), PropertyInfo.FLAGS_ATTRIBUTE);
            if (info != null) {
                object.setProperty(info.name, convert(parser.getAttributeValue(i), info.type));
            }
        }
        // Only the first property flagged as text receives the element's own text.
        PropertyInfo textInfo = find(infos, null, PropertyInfo.FLAGS_TEXT);
        StringBuffer text = new StringBuffer();
        int event;
        // Nested elements are consumed by recursion, readText or skip, so any END_TAG seen here
        // closes this element.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                PropertyInfo info = find(infos, parser.getName(), PropertyInfo.FLAGS_ELEMENT);
                if (info == null) {
                    log.debug("DataModelSerializer", "skipped " + parser.getName() + " in " + object.getClassName());
                    skip(parser);
                    continue;
                }
                // A Vector property builds each child from elementType: with elementType "x.File",
                // every matching child element becomes its own File model, passed to setProperty
                // one at a time.
                String type = "java.util.Vector".equals(info.type) ? info.elementType : info.type;
                Object value;
                // A type that resolves to no model is read as text and converted, so type "int"
                // turns "<size> 42 </size>" into the Integer 42.
                LCCObject child = newModelOfType(type);
                if (child != null) {
                    value = deserialize(parser, child, parser.getNamespace(), parser.getName(), defaultNamespace);
                } else {
                    value = convert(readText(parser), type);
                }
                object.setProperty(info.name, value);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        // Text is gathered across TEXT events, including those between children, and is set only
        // when it is not blank after trimming.
        if (textInfo != null && text.toString().trim().length() > 0) {
            object.setProperty(textInfo.name, convert(text.toString().trim(), textInfo.type));
        }
        return object;
    }

    /**
     * Writes the object as an element named after its class ("StoreFolder" as "storeFolder"), in
     * its namespace or the default one.
     */
    public void serialize(XmlSerializer out, LCCObject object, String defaultNamespace) throws IOException {
        String ns = object.getNamespace() != null ? object.getNamespace() : defaultNamespace;
        String className = object.getClassName();
        // Binds ns as the default namespace, so the elements are written without a prefix.
        out.setPrefix("", ns);
        writeObject(out, object, ns, Character.toLowerCase(className.charAt(0)) + className.substring(1));
    }

    /**
     * Attributes must follow startTag directly, so a first pass writes them and a second pass
     * writes text and children in property order.
     */
    private void writeObject(XmlSerializer out, LCCObject object, String ns, String elementName) throws IOException {
        PropertyInfo[] infos = propertyInfos(object);
        out.startTag(ns, elementName);
        for (int i = 0; i < infos.length; i++) {
            Object value = object.getProperty(infos[i].name);
            if (infos[i].isAttribute() && value != null) {
                out.attribute(null, infos[i].name, toText(value));
            }
        }
        for (int i = 0; i < infos.length; i++) {
            Object value = object.getProperty(infos[i].name);
            // Null values are left out entirely; no empty element is written.
            if (value == null || infos[i].isAttribute()) {
                continue;
            }
            if (infos[i].isText()) {
                out.text(toText(value));
            } else if (value instanceof Vector) {
                Vector values = (Vector) value;
                for (int j = 0; j < values.size(); j++) {
                    writeValue(out, values.elementAt(j), ns, infos[i].name);
                }
            } else {
                writeValue(out, value, ns, infos[i].name);
            }
        }
        out.endTag(ns, elementName);
    }

    private void writeValue(XmlSerializer out, Object value, String ns, String elementName) throws IOException {
        // A nested model is written under the property name, not its class name, and uses the
        // parent's ns rather than its own namespace.
        if (value instanceof LCCObject) {
            writeObject(out, (LCCObject) value, ns, elementName);
        } else {
            out.startTag(ns, elementName);
            out.text(toText(value));
            out.endTag(ns, elementName);
        }
    }

    private static String toText(Object value) {
        // Dates use IsoDate's DATE_TIME form, which convert parses back; other values use
        // toString.
        return value instanceof Date ? IsoDate.dateToString((Date) value, IsoDate.DATE_TIME) : value.toString();
    }

    private PropertyInfo[] propertyInfos(LCCObject object) {
        String[] names = object.getNames();
        PropertyInfo[] infos = new PropertyInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            infos[i] = new PropertyInfo();
            infos[i].name = names[i];
            // name is set first; getPropertyInfo then fills the rest in place and may change it.
            object.getPropertyInfo(names[i], infos[i]);
        }
        return infos;
    }

    private static PropertyInfo find(PropertyInfo[] infos, String name, int flag) {
        for (int i = 0; i < infos.length; i++) {
            // FLAGS_ELEMENT matches any property that is neither attribute nor text, so flags 0
            // count as an element; other flags test their own bit.
            boolean kind = flag == PropertyInfo.FLAGS_ELEMENT ? !infos[i].isAttribute() && !infos[i].isText() : (infos[i].flags & flag) != 0;
            if (kind && (name == null || name.equals(infos[i].name))) {
                return infos[i];
            }
        }
        return null;
    }

    /**
     * A model for an element name: a registered model of that class name, else the type that a
     * registered mapping model names for the element.
     */
    private LCCObject newModel(String elementName) {
        for (int i = 0; i < models.length; i++) {
            if (elementName.equals(models[i].getClassName())) {
                return instantiate(models[i].getClass());
            }
        }
        // Second pass: asks each registered model what type it maps elementName to, and uses the
        // first type that does not end in "." plus elementName, e.g. "items" mapped to "x.Item".
        for (int i = 0; i < models.length; i++) {
            PropertyInfo info = new PropertyInfo();
            models[i].getPropertyInfo(elementName, info);
            if (info.type != null && !info.type.endsWith("." + elementName)) {
                return newModelOfType(info.type);
            }
        }
        return null;
    }

    private LCCObject newModelOfType(String type) {
        if (type == null) {
            return null;
        }
        // Used only when the class cannot be loaded: "com.x.Folder" retries as newModel("Folder").
        String simpleName = type.substring(type.lastIndexOf('.') + 1);
        try {
            Class c = Class.forName(type);
            if (LCCObject.class.isAssignableFrom(c)) {
                return instantiate(c);
            }
            // A loadable class that is not an LCCObject, such as java.lang.Integer, yields null so
            // the caller converts the text.
            return null;
        } catch (ClassNotFoundException e) {
            return newModel(simpleName);
        }
    }

    private LCCObject instantiate(Class c) {
        try {
            return (LCCObject) c.newInstance();
        } catch (Exception e) {
            // Any failure of the no-argument constructor surfaces as IllegalStateException, which
            // deserialize does not catch.
            throw new IllegalStateException("cannot create " + c.getName(), e);
        }
    }

    /**
     * Collects direct text only and skips nested elements, so "<a>x<b>y</b>z</a>" gives "xz".
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuffer text = new StringBuffer();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                skip(parser);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return text.toString();
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Called with the parser on a START_TAG; depth counts open elements and reaches 0 at the
        // matching END_TAG.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // Ends at END_DOCUMENT, so a truncated document cannot keep the loop going.
                return;
            }
        }
    }

    /**
     * A null or String type keeps the text untrimmed; other types are trimmed first, and unknown
     * types return the trimmed text.
     */
    private static Object convert(String text, String type) {
        if (type == null || "java.lang.String".equals(type)) {
            return text;
        }
        text = text.trim();
        if ("java.lang.Integer".equals(type) || "int".equals(type)) {
            // Malformed numbers throw NumberFormatException out of deserialize; Boolean.valueOf
            // yields false for anything but "true", ignoring case.
            return Integer.valueOf(text);
        } else if ("java.lang.Long".equals(type) || "long".equals(type)) {
            return Long.valueOf(text);
        } else if ("java.lang.Boolean".equals(type) || "boolean".equals(type)) {
            return Boolean.valueOf(text);
        } else if ("java.lang.Double".equals(type) || "double".equals(type)) {
            return Double.valueOf(text);
        } else if ("java.util.Date".equals(type)) {
            return IsoDate.stringToDate(text, IsoDate.DATE_TIME);
        }
        return text;
    }
}
