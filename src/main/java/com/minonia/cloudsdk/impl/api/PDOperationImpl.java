/*
 * Immutable record of one operation: its id, the key it acts on, its type and its state, all fixed
 * at construction. There are no setters, so a new state needs a new instance. toString gives all
 * four values for logging.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;

public class PDOperationImpl implements IPDOperation {
    private final String mId;
    private final IPDKey mPDKey;
    private final EPDOperationType mType;
    private final EPDOperationState mState;

    public PDOperationImpl(final String id, final IPDKey key, final EPDOperationType type, final EPDOperationState state) {
        mId = id;
        mPDKey = key;
        mType = type;
        mState = state;
    }

    @Override
    public String toString() {
        // The key is printed through its own toString, which for a PDKey is the bare id.
        return String.format("id=%s type=%s state=%s key=%s", mId, mType, mState, mPDKey); //$NON-NLS-1$
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public IPDKey getPDKey() {
        return mPDKey;
    }

    @Override
    public EPDOperationType getType() {
        return mType;
    }

    @Override
    public EPDOperationState getState() {
        return mState;
    }
}
