package com.minonia.mct.sdk.content.transfer;

/**
 * Marker of the classes that take part in a content transfer (extraction engine, extractors,
 * message util, transfer DB and handler).
 */
public interface TransferConstants {
}
