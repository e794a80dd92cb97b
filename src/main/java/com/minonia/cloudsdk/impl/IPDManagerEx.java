package com.minonia.cloudsdk.impl;

/**
 * A manager that can release its resources through close.
 */
public interface IPDManagerEx {

    /**
     * Closes the manager related resources (store !)
     * 
     */
    void close();
}
