/*
 * A thread that runs one operation task while carrying that operation's type, key, state and
 * resume data, so a manager can list it and save it to a file. Serialization writes only the id,
 * key, type, state and paused data, in a fixed order that readObject reads back; the task is not
 * written, so it is null on a deserialized instance. The id is taken lazily from the thread id on
 * first request and then kept, which lets a restored instance report the id it had when saved.
 */
package com.minonia.cloudsdk.impl;

import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BPDManager$BPDOperationThread extends Thread implements Serializable {

    protected EPDOperationType mOperationType;
    protected IPDKey mKey;
    protected BPDManager$OperationTask mOperationTask;
    protected EPDOperationState mOperationState;
    /**
     * Resume data supplied when the operation is paused; persisted together with the other written
     * fields.
     */
    protected BPDManager$BPDOperationThread$IPausedData mPausedData;

    /**
     * Null until getIdOperation first runs, or filled from the stream by readObject.
     */
    private String mId;
    private static final long serialVersionUID = 0L;

    @Override
    public String toString() {

        // Calling getIdOperation here fixes mId as a side effect if it was still null.
        return String.format("opid=%s type=%s state=%s key=%s", getIdOperation(), mOperationType, mOperationState, mKey);
    }

    /**
     * Custom serialization
     * 
     * @param outputStream
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        // The write order must match readObject field for field; mOperationTask is skipped, so it
        // is null after reading.
        outputStream.writeObject(mId);
        outputStream.writeObject(mKey);
        outputStream.writeObject(mOperationType);
        outputStream.writeObject(mOperationState);
        outputStream.writeObject(mPausedData);
    }

    /**
     * Custom deserialization; the operation task is not restored
     * 
     * @param inputStream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        mId = (String) inputStream.readObject();
        mKey = (IPDKey) inputStream.readObject();
        mOperationType = (EPDOperationType) inputStream.readObject();
        mOperationState = (EPDOperationState) inputStream.readObject();
        // Each cast throws ClassCastException if the stream holds objects in another order or of
        // other types.
        mPausedData = (BPDManager$BPDOperationThread$IPausedData) inputStream.readObject();
    }

    public BPDManager$BPDOperationThread(EPDOperationType type, IPDKey key, BPDManager$OperationTask operationTask) {
        // The task becomes this thread's Runnable, so start() runs it; mOperationState stays null
        // until the manager sets it.
        super(operationTask);
        this.mOperationType = type;
        this.mKey = key;
        this.mOperationTask = operationTask;
    }

    public String getIdOperation() {

        // Set on first call from the thread id, for example thread id 42 gives "42"; later calls
        // reuse it, so an id restored by readObject is never replaced.
        if (mId == null) {
            mId = String.valueOf(getId());
        }

        return mId;
    }

    public EPDOperationType getType() {
        return mOperationType;
    }

    public IPDKey getPDKey() {
        return mKey;
    }

    public EPDOperationState getStateOperation() {
        return mOperationState;
    }

    public void setStateOperation(EPDOperationState newState) {
        mOperationState = newState;
    }

    public BPDManager$BPDOperationThread$IPausedData getPausedData() {
        return mPausedData;
    }

    public void setPausedData(BPDManager$BPDOperationThread$IPausedData mPausedData) {
        this.mPausedData = mPausedData;
    }
}
