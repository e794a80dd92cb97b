/*
 * An ATP login failure that keeps the server's Errors object and lists each error's code and
 * message in toString.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.impl.authentication.atp.core.Error;
import com.minonia.cloudsdk.impl.authentication.atp.core.Errors;

import java.util.Vector;

public class AtpExceptions$AtpLoginUnauthorizedException extends AtpExceptions$AtpLoginException {

    private static final long serialVersionUID = -1141778673867543976L;

    private final Errors mErrors;

    public AtpExceptions$AtpLoginUnauthorizedException(final Errors errors) {
        mErrors = errors;
    }

    public Errors getErrors() {
        return mErrors;
    }

    @Override
    public String toString() {
        String result;
        // With no Errors object, the superclass text is used unchanged.
        if (mErrors == null) {
            result = super.toString();
        } else {
            final StringBuffer errorDesc = new StringBuffer();
            final Vector errorList = mErrors.getErrorList();
            for (int i = 0; i < errorList.size(); ++i) {
                // Each element of the raw vector must be an Error, or the cast throws
                // ClassCastException.
                final Error e = (Error) errorList.elementAt(i);
                // With two entries the text reads "Error[0], code: …, message: …;Error[1], code:
                // …, message: …;", and entries are joined only by the semicolon.
                errorDesc.append(String.format("Error[%d], code: %s, message: %s;", i, e.getCode(), e.getMessage()));
            }
            result = getClass().getName();
            // An empty error list leaves just the class name, with no colon.
            if (errorDesc.length() != 0) {
                result = result + ": " + errorDesc.toString();
            }
        }
        return result;

    }
}
