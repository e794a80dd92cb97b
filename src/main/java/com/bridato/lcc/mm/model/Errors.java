package com.bridato.lcc.mm.model;

import com.bridato.lcc.platform.KeyValuePair;

import java.util.Vector;

/**
 * The error body of the message service: a list of errors, each held as its code (key) and
 * message (value).
 */
public class Errors extends MMObject {

    protected Vector<KeyValuePair> errors = new Vector<KeyValuePair>();

    public Errors() {
        _className = "Errors";
    }

    /** The live list; never null. */
    public Vector<KeyValuePair> getErrors() {
        return errors;
    }

    public void setErrors(Vector<KeyValuePair> value) {
        this.errors = value != null ? value : new Vector<KeyValuePair>();
    }
}
