package com.minonia.mct.sdk.content.extraction.messages;

/**
 * Asked by MctMessagesUtil before and during an import whether the import is to stop.
 */
public interface MctMessagesUtil$CancelHandler {
    boolean isCancelled();
}
