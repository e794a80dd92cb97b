/*
 * A mutable holder for one error's numeric code and text, filled field by field and read back
 * through final accessors.
 */
package com.bridato.lcc.osg.model;

/**
 * One error of an OSG error reply: {"code": 116, "message": "..."}.
 */
public class Error extends OSGObject {

    protected String message;
    /**
     * Boxed, so an error with no code reads as null, not zero.
     */
    protected Integer code;

    public Error() {
        _className = "Error";
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String _message) {
        this.message = _message;
    }

    public final Integer getCode() {
        return code;
    }

    public final void setCode(Integer _code) {
        this.code = _code;
    }
}
