package com.bridato.lcc.dv.model;

/**
 * A delete command of a DV commands reply: the path of the file or folder removed from the
 * repository.
 */
public class Delete extends Command {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "path"
    };

    /**
     * Construct a new instance of this object.
     */
    public Delete() {
        _className = "Delete";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * The names of the properties of this object; "path" is handled by Command.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
