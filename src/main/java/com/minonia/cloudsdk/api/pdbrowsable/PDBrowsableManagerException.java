/*
 * Wraps failures of browsable personal-data operations in a CloudSDKException subtype, which can
 * be built from a cause, a message or an ErrorCode; each constructor passes its argument straight
 * to the parent.
 */
package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;

/**
 * An exception encountered on Personal Data Manager-related operations
 */
public class PDBrowsableManagerException extends CloudSDKException {

    private static final long serialVersionUID = 1L;

    public PDBrowsableManagerException(final Exception e) {
        super(e);
    }

    public PDBrowsableManagerException(final String message) {
        super(message);
    }

    public PDBrowsableManagerException(final ErrorCode error) {
        super(error);
    }

}
