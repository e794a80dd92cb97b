package com.bridato.lcc.util;

import com.bridato.lcc.LCCException;
import com.bridato.rest.RESTException;

/**
 * Turns the REST layer's failures into what LCC callers receive: a RESTException becomes an
 * LCCException with the same status, headers, error object and body; anything else passes unchanged.
 */
public final class ThrowableMapper {

    private ThrowableMapper() {
    }

    public static Throwable map(Throwable throwable) {
        if (throwable instanceof RESTException) {
            RESTException e = (RESTException) throwable;
            return new LCCException(e.getStatusCode(), e.getHeaders(), e.getObject(), e.getInputStream(), e);
        }
        return throwable;
    }
}
