package com.minonia.cloudsdk.api;

/**
 * Handle for a launched operation. getPDKey describes the item as it was at launch.
 */
public interface IPDOperation {

    /**
     * Return the operation id
     */
    public String getId();

    /**
     * Get the state of operation
     */
    public EPDOperationState getState();

    /**
     * Get the type of operation
     */
    public EPDOperationType getType();

    /**
     * Get the properties to identify it at the moment when the operation was launched
     */
    public IPDKey getPDKey();


}
