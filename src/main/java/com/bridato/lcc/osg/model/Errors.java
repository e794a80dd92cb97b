package com.bridato.lcc.osg.model;

import java.util.Vector;

/**
 * An OSG error reply, {"errors": [{code, message}, ...]}; a failed call carries it as the object
 * of its RESTException.
 */
public class Errors extends OSGObject {

    protected Vector errors = new Vector();

    public Errors() {
        _className = "Errors";
    }

    /**
     * The live list of {@link Error}; never null.
     */
    public final Vector getErrors() {
        return errors;
    }
}
