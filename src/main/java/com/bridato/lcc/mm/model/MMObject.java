package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;

/**
 * Base type of the message service models; the MM dispatcher is built with it as its model type.
 * The models travel as JSON (see MMJSONConvertor), so it only carries the service namespace.
 */
public class MMObject extends LCCObject {

    public MMObject() {
        // Same namespace the MMOperationFactory gives its dispatcher.
        _namespace = "http://mm.vendor.example/ns/1.0";
    }
}
