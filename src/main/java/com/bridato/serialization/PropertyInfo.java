package com.bridato.serialization;

/**
 * What a model object tells the serializer of one property: its XML name and namespace, its Java
 * type (and element type for a Vector), and how it is written (FLAGS_*).
 */
public class PropertyInfo {

    /** Written as a child element. */
    public static final int FLAGS_ELEMENT = 8;
    /** Written as an attribute of the object's element. */
    public static final int FLAGS_ATTRIBUTE = 16;
    /** Written as the text of the object's element. */
    public static final int FLAGS_TEXT = 32;

    public String name;
    public String namespace;
    public String type;
    public String elementType;
    public String declaringClassName;
    public int flags;

    public boolean isAttribute() {
        return (flags & FLAGS_ATTRIBUTE) != 0;
    }

    public boolean isText() {
        return (flags & FLAGS_TEXT) != 0;
    }
}
