package com.bridato.lcc;

/**
 * A service call built by an operation factory; nothing is sent until run is called.
 */
public interface LCCOperation {

    void run();
}
