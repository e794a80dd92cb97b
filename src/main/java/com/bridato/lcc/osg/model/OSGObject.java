package com.bridato.lcc.osg.model;

import com.bridato.lcc.LCCObject;

/**
 * Base of the object-store (OSG) models. The OSG service speaks JSON, so these models are filled
 * by the JSON convertor rather than by the XML serializer; as the dispatcher's model list this
 * class only marks the OSG namespace.
 */
public class OSGObject extends LCCObject {

    public OSGObject() {
        _className = "OSGObject";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }
}
