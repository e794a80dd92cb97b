/*
 * Read-only iteration over message id strings, with no remove operation.
 */
package com.minonia.mct.sdk.content.extraction.messages;

public interface ClientMessageStore$MessageIdIterator {
    boolean hasNext();
    String next();
}
