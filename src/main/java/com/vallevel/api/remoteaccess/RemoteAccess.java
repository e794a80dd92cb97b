package com.vallevel.api.remoteaccess;

/**
 * The SDK's remote access service. The application only keeps a reference to it; it offers no
 * call of its own.
 */
public interface RemoteAccess {
}
