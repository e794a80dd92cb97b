package com.minonia.cloudsdk.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base runnable for the operations handled by a BPDManager. It carries the id of the operation
 * it belongs to.
 * 
 */
@SuppressWarnings("serial")
public abstract class BPDManager$OperationTask implements Serializable, Runnable {
    /** operation id */
    private String operationId;

    private static final long serialVersionUID = 1L;

    /**
     * Only subclasses can create instances.
     */
    protected BPDManager$OperationTask() {
        // protect instantiation of OperationTask
    }

    protected void writeObject(ObjectOutputStream output) throws IOException {
        output.writeObject(operationId);
    }

    protected void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        operationId = (String) input.readObject();
    }
    
    /**
     * Set by myStartNewTask before the thread starts.
     */
    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getOperationId() {
        return this.operationId;
    }
}
