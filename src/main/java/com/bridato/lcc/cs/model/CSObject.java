package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Base of the cloud-share models. As the dispatcher's mapping it names the model type of each
 * top-level element of a cloud-share reply.
 */
public class CSObject extends LCCObject {

    private static final String[] ROOTS = {"share", "shares", "member", "members", "resource", "resources", "user", "link", "count",
            "notification", "shareAuth", "errors", "error", "response", "resourceSummaryGroup"};

    public CSObject() {
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    @Override
    public void getPropertyInfo(String property, PropertyInfo info) {
        for (int i = 0; i < ROOTS.length; i++) {
            if (ROOTS[i].equals(property)) {
                info.name = property;
                info.type = "com.bridato.lcc.cs.model." + Character.toUpperCase(property.charAt(0)) + property.substring(1);
                info.flags = PropertyInfo.FLAGS_ELEMENT;
                return;
            }
        }
    }
}
