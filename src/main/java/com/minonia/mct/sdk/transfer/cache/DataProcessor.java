package com.minonia.mct.sdk.transfer.cache;

/**
 * Visits the rows a GenericCache query returns and keeps what it needs from them.
 *
 * @param <T> type of the result kept
 */
public interface DataProcessor<T> {

    /**
     * @return true to go on with the next row, false to stop the query
     */
    boolean process(int type, String id, byte[] data);

    T getResult();
}
