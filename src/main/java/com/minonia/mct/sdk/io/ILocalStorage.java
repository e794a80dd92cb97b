package com.minonia.mct.sdk.io;

/**
 * Where files received from the peer are stored on this phone.
 */
public interface ILocalStorage {

    /**
     * @return the local path for the peer's file at remotePath
     */
    String getLocalPath(String remotePath);
}
