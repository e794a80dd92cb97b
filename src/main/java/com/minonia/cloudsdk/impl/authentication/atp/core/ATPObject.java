package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Base of the ATP models, in the ATP namespace. As the ATP dispatcher's mapping it names the model
 * type of each top-level element of an XML reply (the JSON replies are read by
 * ATPOperationFactory itself).
 */
public class ATPObject extends LCCObject {

    public static final String NAMESPACE = "http://sng.bridato.com/ns/2.0";

    private static final String[] ROOTS = {"errors", "error", "captcha", "auth", "token"};

    public ATPObject() {
        _className = "ATPObject";
        _namespace = NAMESPACE;
    }

    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        for (int i = 0; i < ROOTS.length; i++) {
            if (ROOTS[i].equals(name)) {
                propertyInfo.name = name;
                propertyInfo.namespace = NAMESPACE;
                propertyInfo.type = ATPObject.class.getPackage().getName() + "."
                        + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                propertyInfo.flags = PropertyInfo.FLAGS_ELEMENT;
                return;
            }
        }
        super.getPropertyInfo(name, propertyInfo);
    }
}
