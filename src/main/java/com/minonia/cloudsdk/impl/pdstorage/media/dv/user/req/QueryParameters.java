/*
 * Base for serializable query parameter objects, holding a list of branch paths that starts empty
 * and a header value that starts as an empty string. Subclasses add their own request fields on
 * top of these.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryParameters implements Serializable {
    private static final long serialVersionUID = -4742164670034827670L;

    protected List<Path> mListOfBranches = new ArrayList<Path>();

    String mHeaderXTrans = "";

    public QueryParameters() {
        // Empty Constructor
    }

    public List<Path> getListOfBranches() {
        return mListOfBranches;
    }

    public void setListOfBranches(final List<Path> listOfBranches) {
        this.mListOfBranches = listOfBranches;
    }

    public String getHeaderXTrans() {
        return mHeaderXTrans;
    }

    public void setHeaderXTrans(String headerXTrans) {
        this.mHeaderXTrans = headerXTrans;
    }

    private static String getStringValue(final String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        } else if (TextUtils.isEmpty(value.trim())) {
            return null;
        }
        return value;
    }

    /**
     * Normalises any object to a string or null: null, empty or whitespace-only text gives null,
     * and other text is returned untrimmed, so " a " stays " a ". The inner call resolves to the
     * private String overload, not back to this one.
     */
    public static String getStringValue(final Object o) {
        if (o == null) {
            return null;
        }
        return getStringValue(o.toString());
    }
}
