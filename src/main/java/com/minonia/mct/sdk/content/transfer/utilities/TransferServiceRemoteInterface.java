/*
 * Declares the calls made on the bound transfer service, together with a Binder base that
 * registers itself under a single descriptor. The binding works only within one process.
 * queryLocalInterface hands back the Stub itself, and any other binder is rejected rather than
 * wrapped in a proxy. Every method declares RemoteException, as Binder interfaces do. In-process,
 * though, they run as plain calls on the Stub, on the caller's thread.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the TransferService, in the form of an AIDL interface: the activities drive
 * the peer-to-peer server and client, the inventory, the transfer and the restore through it.
 * ServiceWrapper holds the implementation (its Stub); the service runs in the application's
 * process, so the binder an activity receives is the Stub itself.
 */
public interface TransferServiceRemoteInterface extends IInterface {

    void deleteFile(String localPath) throws RemoteException;
    void setDescription(String remoteAddress) throws RemoteException;
    String getSourceUrl() throws RemoteException;
    String getDestination() throws RemoteException;
    void setCategory(String compatibilityVersion) throws RemoteException;
    String getErrorMessage() throws RemoteException;
    String getTransferId() throws RemoteException;
    void setAuthToken(String authToken) throws RemoteException;
    void setWifiOnly(boolean wifiOnly) throws RemoteException;
    boolean hasPendingWork() throws RemoteException;
    void setMode(int mode) throws RemoteException;
    void removeTransfer(int id) throws RemoteException;
    int getQueueSize() throws RemoteException;
    int getPriority() throws RemoteException;
    void setBatchSize(int id, int size) throws RemoteException;
    void setDeviceId(String deviceId) throws RemoteException;
    int lookupCode(int timeout, String filePath) throws RemoteException;
    void setTransferLabels(int id, String sourceDeviceLabel, String destinationDeviceLabel) throws RemoteException;
    boolean isTransferInProgress() throws RemoteException;
    void cancelRestore() throws RemoteException;
    void pause() throws RemoteException;
    void cancel() throws RemoteException;
    boolean isActive() throws RemoteException;
    void reset() throws RemoteException;
    String getStatus() throws RemoteException;
    boolean isSupported(int timeout) throws RemoteException;
    boolean isRunning() throws RemoteException;
    String getDataCollectionJson(int timeout) throws RemoteException;
    boolean isConnected() throws RemoteException;
    void setCollectedData(String dataCollectionJson) throws RemoteException;
    void setProgress(int id, int progress) throws RemoteException;
    void setSourcePath(int id, String sourcePath) throws RemoteException;
    void setTargetPath(int id, String targetPath) throws RemoteException;
    int getProgress() throws RemoteException;
    void setBytesPerSecond(long bytesPerSecond) throws RemoteException;
    long getTotalBytes() throws RemoteException;
    long getTransferRate() throws RemoteException;
    boolean isComplete() throws RemoteException;
    void setDeadline(long deadlineTime) throws RemoteException;
    void setLocale(String deviceLocale) throws RemoteException;
    boolean toggleOption(int id, boolean isSsl) throws RemoteException;
    /**
     * This start overload takes the port as a String. startTransfer below takes it as an int and
     * adds a device type.
     */
    void startTransferFull(int operation, String deviceLabel, String remoteHostId, String ipAddress, String port, String resultAction) throws RemoteException;
    void setRetryPolicy(int operation, String addresses, int maxRetries, boolean isSsl) throws RemoteException;
    void setRemoteEndpoint(String type, String ipAddress, int port, boolean isSsl) throws RemoteException;
    void startTransfer(int operation, String deviceLabel, String deviceType, String remoteHostId, String ipAddress, int port) throws RemoteException;
    void refreshProgress() throws RemoteException;
    void startFileCopy(int size, String path) throws RemoteException;
    String getSsid() throws RemoteException;
    void requestProgress(String sourcePath, String requestId, String targetAddress, int rsmCode, boolean useSecure, boolean complete) throws RemoteException;

    /**
     * Base of the implementation: a Binder that is its own interface.
     */
    abstract class Stub extends Binder implements TransferServiceRemoteInterface {

        /**
         * The constructor registers this constant and asInterface queries it, so a binder from
         * this Stub always finds itself.
         */
        private static final String DESCRIPTOR = "com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface";

        public Stub() {
            // Registering this as the local interface is what lets queryLocalInterface return the
            // Stub itself with no proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the interface behind a binder received from bindService, or null for null
         */
        public static TransferServiceRemoteInterface asInterface(IBinder binder) {
            // A null binder passes straight through as null.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check also rejects a local interface registered under this descriptor
            // by a class that does not implement this interface.
            if (local instanceof TransferServiceRemoteInterface) {
                return (TransferServiceRemoteInterface) local;
            }
            // Reached for a binder from another process, which has no local interface, and for a
            // mismatched local one. No cross-process proxy exists to fall back on.
            throw new IllegalArgumentException("The transfer service is only bound in its own process");
        }

        @Override
        public IBinder asBinder() {
            // The Stub is both the Binder and the interface, so it returns itself.
            return this;
        }
    }
}
