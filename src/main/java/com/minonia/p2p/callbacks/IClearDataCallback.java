/*
 * Marker subtype of IClientRequestCallback that declares no methods.
 */
package com.minonia.p2p.callbacks;

public interface IClearDataCallback extends IClientRequestCallback {
}
