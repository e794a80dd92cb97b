package com.minonia.cloudsdk.impl;

import java.io.Serializable;

/**
 * 
 * It should not be used alone but extended for each implementation of PD resources manager.
 * 
 * Objects implementing this interface should contain the data allowing to resume a task that has
 * been paused.
 *
 */
public interface BPDManager$BPDOperationThread$IPausedData extends Serializable {
    
}
