/*
 * Iteration over stored message states, with no remove operation.
 */
package com.minonia.mct.sdk.content.extraction.messages;

public interface MessageStateStore$MessageStateIterator {
    boolean hasNext();
    MessageState next();
}
