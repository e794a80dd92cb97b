package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

/**
 * Thrown while a folder listing is filled when the folder already holds the most items that
 * DvConfiguration.getMaxItemsInGetFolder allows; it names the operation that hit the limit.
 */
public class MaxItemsInFolderException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient Object mSource;

    public MaxItemsInFolderException(Object source, String detailMessage) {
        super(detailMessage);
        mSource = source;
    }

    public Object getSource() {
        return mSource;
    }
}
