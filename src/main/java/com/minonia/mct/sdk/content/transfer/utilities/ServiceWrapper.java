/*
 * Adapts a P2P engine's Client and Server to a TransferServiceRemoteInterface.Stub binder built in
 * the constructor, through which remote callers reach this behaviour. The binder stores strings,
 * flags and retry settings in the wrapper's fields. It creates the Client in setRemoteEndpoint
 * with type p2p, starts the Server in toggleOption, fetches and stores the inventory in
 * setRetryPolicy, and builds or reuses a TransferHandler in requestProgress. setRetryPolicy
 * dereferences client, so setRemoteEndpoint must come first, and requestProgress reads the
 * contacts count that setRetryPolicy left. Server callbacks answer peer requests from stored items
 * and pass status changes to handleStatus on new threads. An inactivity Timer armed by started and
 * progress statuses or ping calls checkInactiveConnection, which broadcasts when the server's last
 * call is older than clientInactivityTimeout.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.Utilities;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.device.P2PContacts;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.p2p.Client;
import com.minonia.p2p.Engine;
import com.minonia.p2p.Server;
import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IClientCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetDataCollectorCallback;
import com.minonia.p2p.callbacks.IGetItemCollectionResult;
import com.minonia.p2p.callbacks.IGetSettingsCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IRequestCallback;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.callbacks.RawContentResult;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.InstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.containers.Progress;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status$Statuses;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.discovery.Identity;
import com.minonia.p2p.discovery.UDPPairing;
import com.minonia.p2p.handlers.server.ChunkedResponse;
import com.minonia.p2p.helpers.HeaderParser;
import com.minonia.p2p.server.DefaultTempFile;
import com.minonia.p2p.server.TempFileManager;
import com.minonia.p2p.server.TempFileManagerFactory;
import com.minonia.p2p.utilities.Version;
import com.minonia.p2p.utilities.WireStatistic;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an adaption layer to the P2P Engine
 */
public class ServiceWrapper {
    
    /**
     * Log tag for this class; the server callback, getItems and inventory progress logging pass
     * their own tags instead.
     */
    final static String TAG = "mobileContentTransfer_Service";

    
    /**
     * Built once per wrapper, with the creation time in milliseconds as its last argument, and
     * returned by every configuration createConfiguration makes, so the Client and Server report
     * the same identity.
     */
    final IInstanceIdentity instanceIdentity;

    private Context context;
    /**
     * Binder built in the constructor; go by each method's body rather than its name, for example
     * setCategory stores the version and getTransferId returns it.
     */
    TransferServiceRemoteInterface.Stub binder;
    /**
     * Static, so shared by all wrapper instances; clear in the server's TempFileManager locks on
     * this list while it deletes each entry.
     */
    static List<DefaultTempFile> tempFiles = new ArrayList<DefaultTempFile>();
    
    /**
     * Defaults copied into maxRetries and retryInterval: up to 24 inventory attempts in
     * setRetryPolicy, sleeping 5 seconds after each progress report.
     */
    final int defaultMaxRetries = 24;
    final int defaultRetryInterval = 5;
    
    /**
     * Used by startTransfer to announce, by startTransferFull to discover, and stopped by the
     * binder's cancel.
     */
    UDPPairing udpPairing = new UDPPairing();

    /**
     * Set by setLocale and returned by getSourceUrl.
     */
    String localName = "";
    
    /**
     * Set by deleteFile and returned by getDestination.
     */
    String remoteName = "";
    
    /**
     * Set by setDescription and returned by getErrorMessage.
     */
    String remoteAddress = "";
    
    /**
     * Set by setCategory and returned by getTransferId; a Client created later gets it only when
     * non-empty, while toggleOption applies it to a new Server even when empty.
     */
    String version = "";
    
    /**
     * Set by setAuthToken; applied as the engine version to the current Client and, when
     * non-empty, to a Client created later.
     */
    String engineVersion = "";

    // Tracks the status of the engine
    Status$Statuses status = Status$Statuses.none;
    
    /**
     * Starts as an empty collection; getDataCollectionJson sets it to null before its request,
     * setCollectedData replaces it, and the server's getDataCollection and requestProgress read
     * it.
     */
    DataCollection dataCollection = new DataCollection();

    /**
     * Cleared when reset sends a feedback score request and set only when that request succeeds;
     * isActive returns it.
     */
    boolean feedbackRequested;

    /**
     * Cleared by setSourcePath before it sends and set when the send succeeds; the binder's
     * isConnected returns it.
     */
    boolean feedbackPending;

    // useSecure
    boolean useSecure;

    // inventory ready?
    boolean inventoryReady;
    
    // contacts syncing?
    boolean contactsSyncing;
    
    // contacts syncing count
    int contactsSyncCount;
    
    // maxRetries
    int maxRetries = defaultMaxRetries;

    // retryInterval
    int retryInterval = defaultRetryInterval;
    
    /**
     * Set by setBytesPerSecond and returned by getTransferRate; passed to each WireStatistic that
     * requestProgress creates.
     */
    long wireStatInterval;
    
    /**
     * Null until requestProgress creates it; the binder methods that use it check for null, except
     * getTotalBytes.
     */
    TransferHandler transferHandler;
    /**
     * Created by toggleOption and dropped by pause; getStatus and getProgress dereference it, so
     * they need a started server.
     */
    Server server;
    /**
     * Created by setRemoteEndpoint with type p2p and set to null for any other type; its presence
     * makes requestProgress pick the p2p manager.
     */
    Client client;
    /**
     * Written by ContactsCallback when contacts arrive.
     */
    P2PContacts contacts;
    
    /**
     * Non-null only while scheduled; startTimer creates it and cancelTimer cancels and clears it,
     * both synchronized on the wrapper.
     */
    Timer inactivityTimer;
    /**
     * Milliseconds, set by setDeadline; a value of zero or less keeps startTimer from scheduling
     * anything.
     */
    long clientInactivityTimeout;

    /**
     * Stores the parent context
     * @param context The parent context
     */
    public ServiceWrapper(final Context context) {
        // Kept for the DB instances, broadcasts and activity starts made by the binder and the
        // server callbacks.
        this.context = context;
        
        instanceIdentity = new InstanceIdentity(Os.android, "P2PAndroid", String.valueOf(System.currentTimeMillis()));
        
        binder = new TransferServiceRemoteInterface.Stub() {
            
            public void deleteFile(String localPath) {
                // The localPath argument is stored as remoteName, which getDestination returns.
                remoteName = localPath;
            }

            // Stored as remoteAddress, which getErrorMessage returns.
            public void setDescription(String remoteAddress) {
                ServiceWrapper.this.remoteAddress = remoteAddress;
            }

            public String getSourceUrl() {
                return localName;
            }

            public String getDestination() {
                return remoteName;
            }

            public void setCategory(String version) {
                ServiceWrapper.this.version = version;
                // Applied only to engine objects that already exist; ones created later pick the
                // value up from the field.
                if (client != null) {
                    client.setVersion(new Version(version));
                }
                if (server != null) {
                    server.setVersion(new Version(version));
                }
            }

            public String getErrorMessage() {
                return remoteAddress;
            }

            public String getTransferId() {
                return version;
            }

            public void setAuthToken(String authToken) {
                // Stored in the field first so a Client created later by setRemoteEndpoint also
                // gets it.
                ServiceWrapper.this.engineVersion = authToken;
                if (client != null) {
                    ((Engine)client).setEngineVersion(new Version(engineVersion));
                }
            }

            public void setWifiOnly(boolean wifiOnly) {
                // Read live by isPinEncrypted in configurations already made, and returned by
                // hasPendingWork.
                useSecure = wifiOnly;
            }

            public boolean hasPendingWork() {
                return useSecure;
            }

            public void setMode(int mode) {
                // Sets maxRetries, the number of inventory attempts the next setRetryPolicy makes.
                maxRetries = mode;
            }

            public void removeTransfer(int id) {
                // Sets retryInterval, the seconds slept after each inventory progress report.
                retryInterval = id;
            }

            public int getQueueSize() {
                return maxRetries;
            }

            public int getPriority() {
                return retryInterval;
            }

            public void setBatchSize(int id, int size) {
                
            }

            // Applies the id to each engine object that exists now; it is not stored, so objects
            // created later do not get it.
            public void setDeviceId(String deviceId) {
                if (server != null) {
                    ((Engine)server).setDeviceId(deviceId);
                }
                if (client != null) {
                    ((Engine)client).setDeviceId(deviceId);
                }
            }

            public int lookupCode(int timeout, final String filePath) {
                // Holds -1 until onContactsCards writes the count, so -1 is returned with no
                // client, on error or timeout, on a failed file write, or if the callback has not
                // run by the time getContactsCards returns.
                final int[] result = new int[] {-1};
                if (client != null) {
                    client.getContactsCards(timeout, new IGetContactsCardsCallback() {
                        
                        public void onTimeout() {
                            
                        }
                        
                        public void onContactsCards(int count, InputStream vCardInputStream) {
                            try {
                                // Overwrites filePath with the vCard stream; the file is closed in
                                // finally even when the copy fails, and count is recorded only
                                // after a complete copy.
                                FileOutputStream fos = new FileOutputStream(filePath);
                                try {
                                    IOUtils.copy(vCardInputStream, fos);
                                } finally {
                                    fos.close();
                                }
                                
                                result[0] = count;
                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            }

                        }
                        
                        public void onError(P2PException e) {
                        }
                    });
                }
                return result[0];
            }

            @Override
            public void setTransferLabels(int id, final String sourceDeviceLabel, final String destinationDeviceLabel) {
                // Sends sourceDeviceLabel with 10000 as the timeout on a new thread, so the caller
                // returns at once; all three callbacks are empty, so the outcome is not reported.
                new Thread(new Runnable() {

                    public void run() {
                        if (client != null) {
                            client.sendMessage(10000, sourceDeviceLabel, new IMessageCallback() {

                                @Override
                                public void onTimeout() {
                                    
                                }

                                @Override
                                public void onError(P2PException e) {
                                    
                                }

                                @Override
                                public void onSuccess() {
                                    
                                }});
                        }
                    }
                }).start();
            }

            @Override
            public boolean isTransferInProgress() {
                // False when no handler has been created yet.
                return transferHandler != null ? transferHandler.isRunning() : false;
            }

            @Override
            public void cancelRestore() {
                // Cancels the local handler first, then tells the peer; finishTransfer runs on any
                // send outcome, but only when a client exists.
                if (transferHandler != null) {
                    transferHandler.cancel();
                    if (client != null) {
                        client.sendMessage(new Status(Status$Statuses.cancelled), 10000, new IMessageCallback() {
                            
                            // Reads the field when the callback fires, so it finishes whichever
                            // handler is current at that moment.
                            private void stopTransfer() {
                                if (transferHandler != null) {
                                    transferHandler.finishTransfer();
                                }
                            }
                            
                            @Override
                            public void onTimeout() {
                                stopTransfer();
                            }
                            
                            @Override
                            public void onError(P2PException e) {
                                stopTransfer();
                            }
                            
                            @Override
                            public void onSuccess() {
                                stopTransfer();
                            }
                        });
                    }
                }
            }

            @Override
            public void pause() {
                // Stops and drops the server so a later toggleOption can start a new one.
                if (server != null) {
                    Logging.info(TAG, "Stopping server...");
                    server.stop();
                    server = null;
                    Logging.info(TAG, "Stopping server...Success");
                }
            }

            @Override
            public void cancel() {
                // Stops announcement or discovery started by startTransfer or startTransferFull.
                udpPairing.stop();
            }

            @Override
            public boolean isActive() {
                return feedbackRequested;
            }

            @Override
            public void reset() {
                // Cleared before the request so isActive reports true only after this request's
                // onSuccess.
                feedbackRequested = false;
                Logging.info(TAG, "client has initiated a feedback score request");
                if (client != null) {
                    client.requestFeedbackScore(10000, new IMessageCallback() {

                        @Override
                        public void onSuccess() {
                            feedbackRequested = true;
                            Logging.info(TAG, "client has completed a feedback score request successfully");
                        }

                        @Override
                        public void onError(P2PException e) {
                            Logging.logWithThrowable(TAG, "Obtaining feedback failed", e);
                        }

                        @Override
                        public void onTimeout() {
                            Logging.info(TAG, "Obtaining feedback timed out");
                        }}
                    );
                }
            }

            @Override
            public String getStatus() {
                // Requires a started server; after pause or before toggleOption the field is null
                // and this throws NullPointerException.
                return server.getLocalAddress();
            }

            @Override
            public boolean isSupported(int timeout) {
                // Stays false unless onSettings runs before getSettings returns; client must
                // already exist, since it is dereferenced without a check.
                final boolean[] bool = new boolean[] { false };
                client.getSettings(timeout, new IGetSettingsCallback() {

                    @Override
                    public void onTimeout() {
                        
                    }

                    @Override
                    public void onError(P2PException e) {
                    }

                    @Override
                    public void onSettings(Settings settings) {
                        // Stores the peer's settings through a DB opened with the context alone,
                        // unlike the server callbacks, which also pass a zero byte.
                        DB db = new DB(context);
                        db.saveSettings(settings);
                        db.close();
                        bool[0] = true;
                    }} 
                );
                return bool[0];
            }

            @Override
            public boolean isRunning() {
                // True only after the latest setRetryPolicy stored an item collection.
                return inventoryReady;
            }

            @Override
            public String getDataCollectionJson(int timeout) {
                JSONObject result = null;
                // Cleared before the request; if no collection arrives it stays null, which the
                // server's getDataCollection then returns and requestProgress skips.
                dataCollection = null;
                try {
                    if (client != null) {
                        client.getDataCollection(timeout, new IGetDataCollectorCallback() {

                            @Override
                            public void onTimeout() {
                                
                            }

                            @Override
                            public void onError(P2PException e) {
                                
                            }

                            @Override
                            public void onDataCollection(DataCollection dataCollection) {
                                ServiceWrapper.this.dataCollection = dataCollection;
                            }});
                        // The field is non-null here only if onDataCollection ran before
                        // getDataCollection returned.
                        if (dataCollection != null) {
                            result = dataCollection.toJson();
                            if (result != null) {
                                return result.toString();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logging.logWithThrowable(TAG, "getDataCollection", e);
                }
                // Returned with no client, no collection, a null JSON result or any exception.
                return "{}";
            }

            @Override
            public boolean isConnected() {
                return feedbackPending;
            }

            @Override
            public void setCollectedData(String token) {
                Logging.debug(TAG, "setDataCollection begin");
                try {
                    Logging.debug(TAG, "setDataCollection: Converting string to jsonobject: " + token);

                    // An invalid token throws here and leaves dataCollection unchanged; the
                    // exception is logged and the method still returns normally.
                    final JSONObject jsonObj = new JSONObject(token);
                    Logging.debug(TAG, "setDataCollection: jsonobject: " + jsonObj.toString());

                    dataCollection = new DataCollection(jsonObj);
                    Logging.debug(TAG, "setDataCollection: mDataCollection: " + dataCollection.toString());
                } catch (Exception e) {
                    Logging.logWithThrowable(TAG, "setDataCollection", e);
                }
                Logging.debug(TAG, "setDataCollection end");
            }

            @Override
            public void setProgress(int id, int progress) {
                
            }

            @Override
            public void setSourcePath(int id, final String sourcePath) {
                // Cleared before sending so the binder's isConnected reports only this send's
                // success.
                feedbackPending = false;
                if (client != null) {
                    // Passes id as the first argument, the position where setTransferLabels passes
                    // 10000.
                    client.sendMessage(id, sourcePath, new IMessageCallback() {
    
                        public void onSuccess() {
                            feedbackPending = true;
                        }
    
                        public void onError(P2PException e) {
                            
                        }
    
                        public void onTimeout() {
                            
                        }
                    });
                }
            }

            @Override
            public void setTargetPath(int id, final String targetPath) {
                if (client != null) {
                    // Sends targetPath tagged with id, with 10000 as the timeout; all callbacks
                    // are empty, so nothing records the outcome.
                    client.sendTypedMessage(10000, id, targetPath, new IMessageCallback() {
    
                        public void onSuccess() {
                            
                        }
    
                        public void onError(P2PException e) {
                            
                        }
    
                        public void onTimeout() {
                            
                        }
                    });
                }
            }

            @Override
            public int getProgress() {
                // Returns the server's port; like getStatus it requires a started server.
                return server.getPort();
            }

            @Override
            public void setBytesPerSecond(long timestamp) {
                // Passed as the second WireStatistic argument when requestProgress creates a
                // handler, so it affects only handlers created afterwards.
                wireStatInterval = timestamp;
            }

            @Override
            public long getTotalBytes() {
                // Requires a handler created by requestProgress.
                return transferHandler.elapsedMillis;
            }

            @Override
            public long getTransferRate() {
                return wireStatInterval;
            }

            @Override
            public boolean isComplete() {
                // Delegates to the wrapper's synchronized isConnected, which is false without a
                // client.
                return ServiceWrapper.this.isConnected();
            }

            @Override
            public void setDeadline(long deadlineTime) {
                // A timer already scheduled keeps its old period, but checkInactiveConnection
                // compares against the new value from its next run.
                clientInactivityTimeout = deadlineTime;
                Logging.info(TAG, "setClientInActivityTimeOut (MS) : " + String.valueOf(clientInactivityTimeout));
            }

            @Override
            public void setLocale(String deviceLocale) {
                // Stored as localName, which getSourceUrl returns.
                localName = deviceLocale;
            }

            @Override
            public boolean toggleOption(int id, final boolean isSsl) {
                // Starts at most one server; a call while one exists returns true without using id
                // or isSsl.
                if (server == null) {
                    Logging.info(TAG, "Starting Server...");
                    // isSsl becomes createConfiguration's allowInsecure, which the configuration
                    // reports from isStreamEncrypted.
                    server = new Server(createConfiguration(isSsl), createLogging());
                    server.setVersion(new Version(version));
                    // Every TempFileManager this factory creates clears the same static tempFiles
                    // list.
                    server.setTempFileManagerFactory(new TempFileManagerFactory() {

                        @Override
                        public TempFileManager create() {
                            
                            return new TempFileManager() {

                                @Override
                                public void clear() {
                                    // Locks the shared list so clears from several managers do not
                                    // overlap; a failed delete is logged and the loop moves on to
                                    // the next file.
                                    synchronized (ServiceWrapper.tempFiles) {
                                        for (DefaultTempFile t : ServiceWrapper.tempFiles) {
                                            try {
                                                t.delete();
                                            } catch (Exception ex) {
                                                Logging.logThrowable(TAG, ex);
                                            }
                                        }
                                    }
                                }};
                        }} 
                    );
                    Logging.info(TAG, "Starting Server...Success");

                    try {
                        // id is handed to start; on P2PException the server is dropped and false
                        // is returned, so a later call can try again.
                        server.start(id, new IServerCallback() {

                            @Override
                            public FeedbackScore getFeedbackScore() {
                                Logging.debug("ServiceWrapper.IServerCallback", "getFeedbackScore ");
                                // Taken from Mct on each request and logged with its score and
                                // crash flag before being returned.
                                FeedbackScore score = Mct.getInstance().getFeedbackScore();
                                Logging.debug("ServiceWrapper.IServerCallback", "getFeedbackScore returning score :" + score.getString("score") + " hasAppCrashedAtLeastOnce :" + score.isAppCrashed());
                                return score;
                            }

                            @Override
                            public Settings getSettings() {
                                // Reads the stored settings through a DB opened with the context
                                // and a zero byte, closed before returning.
                                DB db = new DB(context, (byte) 0);
                                Settings settings = db.getSettings();
                                db.close();
                                return settings;
                            }

                            @Override
                            public RawContentResult getRawContent() {
                                // Returns null; getChunkedItem, getItemThumb, getVCards,
                                // getMessages and getAggregatedContacts do the same.
                                Logging.debug("ServiceWrapper", "getRawContent()");
                                return null;
                            }

                            @Override
                            public ChunkedResponse getChunkedItem() {
                                Logging.debug("ServiceWrapper", "getChunkedItem()");
                                return null;
                            }

                            @Override
                            public Content getItemThumb() {
                                Logging.debug("ServiceWrapper", "getItemThumb()");
                                return null;
                            }

                            @Override
                            public InputStream getMmsAttachments() {
                                DB db = new DB(context, (byte) 0);
                                // Looks up the item stored under mms.sync.attachments; a missing
                                // item or missing file gives null.
                                Item mmsAttachment = db.getStandardItem("mms.sync.attachments");
                                db.close();
                                if (mmsAttachment != null) {
                                    try {
                                        return new FileInputStream(mmsAttachment.getPath());
                                    } catch (FileNotFoundException e) {
                                    }
                                }
                                return null;
                            }

                            @Override
                            public InputStream getVCards() {
                                Logging.debug("ServiceWrapper", "getVCards()");
                                return null;
                            }

                            @Override
                            public DataCollection getDataCollection() {
                                Logging.debug("ServiceWrapper", "getDataCollection()");
                                // Returns what the field holds now, which is null after a
                                // getDataCollectionJson that received nothing.
                                return dataCollection;
                            }

                            @Override
                            public InputStream getCategoryContent(String category) {
                                // When the server's resolver maps the remote identity to 1, the
                                // short names sms, mms and call become sms.sync, mms.sync and
                                // calllogs.sync; for example call becomes calllogs.sync, and any
                                // other category passes unchanged.
                                if (server.getPlatformResolver().resolve(server.getRemoteIdentity()) == 1) {
                                    if ("sms".equals(category)) {
                                        category = "sms.sync";
                                    } else if ("mms".equals(category)) {
                                        category = "mms.sync";
                                    } else if ("call".equals(category)) {
                                        category = "calllogs.sync";
                                    }
                                }
                                DB db = new DB(context, (byte) 0);
                                // An unknown category or a missing file yields null.
                                Item item = db.getStandardItem(category);
                                db.close();
                                if (item != null) {
                                    try {
                                        return new FileInputStream(item.getPath());
                                    } catch (FileNotFoundException e) {
                                    }
                                }
                                return null;
                            }

                            @Override
                            public void ping() {
                                Logging.debug("ServiceWrapper", "ping()");
                                // Runs startTimer on its own thread, so the server's call returns
                                // without waiting for the wrapper's lock.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        startTimer();
                                    }
                                }).start();
                            }

                            @Override
                            public InputStream getMessages() {
                                Logging.debug("ServiceWrapper", "getMessages()");
                                return null;
                            }

                            @Override
                            public InputStream getCallLogs() {
                                DB db = new DB(context, (byte) 0);
                                // Same lookup as getCategoryContent with calllogs.sync, but
                                // without the resolver mapping.
                                Item calllogs = db.getStandardItem("calllogs.sync");
                                db.close();
                                if (calllogs != null) {
                                    try {
                                        return new FileInputStream(calllogs.getPath());
                                    } catch (FileNotFoundException e) {
                                    }
                                }
                                return null;
                            }

                            @Override
                            public InputStream getAggregatedContacts() {
                                Logging.debug("ServiceWrapper", "getAggregatedContacts()");
                                return null;
                            }

                            @Override
                            public GetContactsInfo getContactsInfo() {
                                DB db = new DB(context, (byte) 0);
                                Item contactSyncItem = db.getStandardItem("contacts.sync");
                                db.close();
                                // Null when no contacts.sync item is stored; for a peer the
                                // resolver maps to 1, counts and file path come from Mct,
                                // otherwise from the stored item with 0 as the selected count.
                                if (contactSyncItem != null) {
                                    if (server.getPlatformResolver().resolve(server.getRemoteIdentity()) == 1) {
                                        return new GetContactsInfo(Mct.getInstance().getContactsCount(), Mct.getInstance().getSelectedContactsCount(), Mct.getInstance().getContactsFilePath());
                                    } else {
                                        return new GetContactsInfo(contactSyncItem.getCount(), 0, contactSyncItem.getPath());
                                    }
                                }
                                return null;
                            }

                            @Override
                            public void onStatus(final Status status) {
                                // handleStatus and then checkInactiveConnection run in that order
                                // on a new thread, so the server's callback returns at once.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        handleStatus(status);
                                        checkInactiveConnection();
                                    }
                                }).start();
                            }

                            @Override
                            public String generatePin(final int pinLength) {
                                // The PIN has pinLength digits
                                final StringBuilder builder = new StringBuilder();
                                // For pinLength 4 this builds the format %04d.
                                builder.append("%0").append(pinLength).append("d");
                                // With 4 digits nextInt(10000) gives 0 to 9999, and the format pads
                                // it with zeros. For example, 42 becomes "0042".
                                final String pin = String.format(builder.toString(), new SecureRandom().nextInt((int) Math.pow(10, pinLength)));
                                // Starts the PIN activity on another thread while the PIN is
                                // returned to the server at once.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent pinIntent = new Intent("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY");
                                        pinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        pinIntent.putExtra("pin", pin);
                                        context.startActivity(pinIntent);                                        
                                    }
                                }).start();
                                return pin;
                            }

                            @Override
                            public Item getItem(String type) {
                                // Only the first getItem after getItems cleared contactsSyncing
                                // starts an inactivity check; later calls skip it until the next
                                // getItems.
                                if (!contactsSyncing) {
                                    contactsSyncing = true;
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            checkInactiveConnection();
                                        }
                                    }).start();
                                }
                                DB db = new DB(context, (byte) 0);
                                Item item = db.getItemById(type);
                                db.close();
                                return item;
                            }

                            @Override
                            public IGetItemCollectionResult getItems(final Map<String, String> map, Map<String, String> headers) {
                                // Re-arms the one-time inactivity check in getItem.
                                contactsSyncing = false;
                                HeaderParser headerParser = new HeaderParser(headers);
                                // Size limiting is decided from the request headers before the
                                // result object is built.
                                if (Utilities.shouldLimitSize(headerParser)) {
                                    Logging.debug("ServiceWrapper.getItems", "limiting returned size");
                                    Mct.getInstance().limitReturnedSize();
                                }
                                
                                // The result reads Mct's status each time it is asked, so the
                                // collection is built only when the server calls
                                // getItemCollection.
                                IGetItemCollectionResult result = new IGetItemCollectionResult() {

                                    @Override
                                    public int getStatus() {
                                        return Mct.getInstance().getStatus();
                                    }

                                    @Override
                                    public ItemCollection getItemCollection() {
                                        int status = Mct.getInstance().getStatus();
                                        ItemCollection items = null;
                                        // Only status 100 produces a collection; any other status
                                        // returns null.
                                        if (status == 100) {
                                            String name = map.get("folder");
                                            DB db = new DB(context, (byte) 0);
                                            // A folder parameter selects that folder by name;
                                            // without one, the collection is fetched with pending
                                            // as the second argument.
                                            if (!TextUtils.isEmpty(name)) {
                                                items = db.getCollection(name, null);
                                            } else {
                                                items = db.getCollection(null, "pending");
                                            }
                                            db.close();
                                            // For a peer the resolver maps to 1, the stored
                                            // contacts.sync item is replaced by one built from
                                            // Mct's contacts count, and the non-transferrable
                                            // count is added to the metadata.
                                            if (items != null && server.getPlatformResolver().resolve(server.getRemoteIdentity()) == 1) {
                                                if (items.getStandardItems().containsKey("contacts.sync")) {
                                                    items.getStandardItems().remove("contacts.sync");
                                                    JSONObject contactsJson = new JSONObject();
                                                    String key = null;
                                                    try {
                                                        // The JSON holds only the contacts.sync key, so key
                                                        // becomes contacts.sync unless put throws.
                                                        contactsJson.put("contacts.sync", Mct.getInstance().getContactsCount());
                                                        key = contactsJson.keys().next().toString();
                                                    } catch (JSONException e) {
                                                    }
                                                    if (key != null) {
                                                        try {
                                                            items.putItem(key, new Item(contactsJson));
                                                        } catch (JSONException e) {
                                                        }
                                                        try {
                                                            // Count comes from the same JSON value; for example
                                                            // 250 contacts gives a contacts.sync item with count
                                                            // 250.
                                                            items.setItemCount(key, contactsJson.getInt(key));
                                                        } catch (JSONException e) {
                                                        }
                                                    }
                                                    items.getMetadata().getEntries().put("contacts.sync.nonTransferrable", String.valueOf(Mct.getInstance().getNonTransferrableContactsCount()));
                                                }
                                            }
                                        }
                                        return items;
                                    }
                                };
                                return result;
                            }} 
                        );
                    } catch (P2PException e) {
                        Logging.logWithThrowable(TAG, "cannot start server", e);
                        server = null;
                        return false;
                    } 
                }
                
                // True both when a server was already running and when one started now.
                return true;
            }

            @Override
            public void startTransferFull(int operation, String deviceLabel, String remoteHostId, String ipAddress, String port, final String resultAction) {
                // Each discovered identity is broadcast with the resultAction action under the
                // extra result.
                udpPairing.discover(new Identity(remoteHostId, ipAddress, port), operation, new UDPPairing.DiscoveryCallback() {

                    @Override
                    public void onDiscovered(Identity identity) {
                        Intent resultIntent = new Intent(resultAction);
                        resultIntent.putExtra("result", identity);
                        context.sendBroadcast(resultIntent);
                    }
                });
            }

            @Override
            public void setRetryPolicy(final int operation, final String addresses, final int maxRetries, final boolean isSsl) {
                // The contacts count and ready flag are reset, so values from an earlier inventory
                // do not leak into requestProgress or isRunning.
                contactsSyncCount = 0;
                inventoryReady = false;
                // Copied before the loop, so binder calls made during it do not change the attempt
                // count or the sleep.
                final int retries = ServiceWrapper.this.maxRetries;
                final int interval = ServiceWrapper.this.retryInterval;
                // Set by any outcome callback; after each getInventory returns the loop stops if
                // it is set, so with the default 24 an attempt whose outcome never arrives during
                // the call repeats 24 times.
                final boolean[] bool = new boolean[] { false };
                for (int i = 0; i < retries; i++) {
                    // maxRetries here is the parameter, which shadows the field and goes to
                    // getInventory; the loop bound is the copied field value.
                    client.getInventory(operation, addresses, maxRetries, isSsl, new IItemCollectionCallback() {

                        public void onTimeout() {
                            bool[0] = true;
                        }

                        public void onError(P2PException e) {
                            bool[0] = true;

                        }

                        public void onProgress(int progress, Progress progressObj) {
                            Logging.debug("getInventoryLoop", "Got retrieval progress of " + null);
                            
                            Bundle bundle = new Bundle();
                            bundle.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", progress);
                            Intent progressIntent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
                            progressIntent.putExtras(bundle);

                            context.sendBroadcast(progressIntent);
                            try {
                                // Sleeps interval seconds on the callback's thread after each
                                // progress broadcast; the default 5 gives 5000 ms.
                                Thread.sleep(interval * 1000);
                            } catch (InterruptedException e) {
                            }
                        }

                        public void onItemCollection(ItemCollection ic) {
                            DB db = new DB(context);
                            // Clears everything stored before syncing the new collection, so items
                            // from an earlier inventory do not remain.
                            db.clearAll();
                            // The rewrite applies only to a non-null collection from a peer the
                            // client's resolver maps to 1; otherwise ic is stored as received.
                            if (client.getPlatformResolver().resolve(client.getRemoteIdentity()) == 1 && ic != null) {
                                Item contacts = ic.getItem("contacts.sync");
                                if (contacts != null) {
                                    // Kept for requestProgress, which turns a positive count into
                                    // contacts sync on the handler.
                                    contactsSyncCount = contacts.getCount();
                                }
                                Item callLog = ic.getItem("calllogs.sync");
                                if (callLog != null) {
                                    callLog.setPath(RemoteStorageManager.CATEGORY_CALL_LOGS);
                                }
                                Item messages = ic.getItem("messages.sync");
                                if (messages != null) {
                                    // messages.sync is replaced by sms.sync carrying its count
                                    // plus mms.sync and mms.sync.attachments with zero counts, all
                                    // pending.
                                    Map<String, Item> items = ic.getStandardItems();
                                    items.remove("messages.sync");
                                    items.put("sms.sync", new Item("sms.sync", RemoteStorageManager.CATEGORY_SMS, "pending", 0, messages.getCount()));
                                    items.put("mms.sync", new Item("mms.sync", RemoteStorageManager.CATEGORY_MMS, "pending", 0, 0));
                                    items.put("mms.sync.attachments", new Item("mms.sync.attachments", RemoteStorageManager.CATEGORY_MMS_ATTACHMENTS, "pending", 0, 0));
                                }
                            }                            
                            db.syncCollection(ic);
                            db.close();
                            bool[0] = true;
                            // Set last, after syncCollection returns, so isRunning turns true only
                            // once the collection is stored.
                            inventoryReady = true;
                        }} 
                    );     
                    
                    if (bool[0]) {
                        break;
                    }
                }
            }

            @Override
            public void setRemoteEndpoint(String type, final String ipAddress, final int port, final boolean isSsl) {
                if ("p2p".equals(type)) {
                    // An existing client is reused; only its endpoint and callback change.
                    if (client == null) {
                        client = new Client(createConfiguration(isSsl), createLogging());
                        
                        // An empty version or engineVersion is not applied to a new client.
                        if (!TextUtils.isEmpty(version)) {
                            client.setVersion(new Version(version));
                        }
                        if (!TextUtils.isEmpty(engineVersion)) {
                            ((Engine)client).setEngineVersion(new Version(engineVersion));
                        }
                    }
                    
                    // The peer's address is set on every call, so a reused client moves to it.
                    client.setRemoteEndpoint(ipAddress, port);

                    // Replaces any earlier callback with one that ignores status changes.
                    client.setCallback(new IClientCallback() {

                        public void onStatus(Status$Statuses status) {
                        }

                    });
                    
                    // Every p2p setup calls markRingtonesPending on a fresh DB before returning.
                    DB db = new DB(context, (byte) 0);
                    db.markRingtonesPending();
                    db.close();
                } else {
                    // Any type other than p2p drops the client. Later calls then take their
                    // non-client paths, and requestProgress picks the cloud manager.
                    client = null;
                }
            }

            @Override
            public void startTransfer(int operation, String deviceLabel, String deviceType, String remoteHostId, String ipAddress, int port) {
                // Announces this device's identity to ipAddress and port through udpPairing.
                udpPairing.announce(new InetSocketAddress(ipAddress, port), new Identity(deviceLabel, deviceType, remoteHostId, ipAddress, port), operation);
            }

            @Override
            public void refreshProgress() {
                // Without a transfer there is no progress to repeat.
                if (transferHandler != null) {
                    transferHandler.refreshProgress();
                }
            }

            @Override
            public void startFileCopy(int size, final String path) {
                // Downloads size test bytes from the peer into path; the caller checks the file.
                if (client != null) {
                    // Returns right away; a success is not reported and a failure is only logged.
                    client.ping(10000, size, path, new IRequestCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(P2PException e) {
                            Logging.logWithThrowable(TAG, "test copy failed", e);
                        }
                    });
                }
            }

            @Override
            public String getSsid() {
                // The SSID of the Wi-Fi connection, without quotes; empty when not connected.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
                String ssid = info != null ? info.getSSID() : null;
                if (ssid == null || "<unknown ssid>".equals(ssid)) {
                    return "";
                }
                // A quoted name such as "Home" loses both quotes, while a lone quote has length 1
                // and is returned as is.
                return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
            }

            // Broadcasts a boolean under the extra result for the given action.
            private void sendResultBroadcast(String intentAction, boolean result) {
                Intent resultIntent = new Intent(intentAction);
                resultIntent.putExtra("result", result);
                context.sendBroadcast(resultIntent);
            }

            @Override
            public void requestProgress(String sourcePath, String requestId, String targetAddress, int rsmCode, boolean useSecure, boolean complete) {
                // The tag selects the manager from Mct's map; it is p2p only while a client
                // exists.
                String tag = "cloud";
                if (client != null) {
                    tag = "p2p";
                }
                RemoteStorageManager rsm = Mct.getInstance().getRemoteStorageManagers().get(tag);
                if (transferHandler != null) {
                    // A handler is kept only when its storage type and service mode match this
                    // call; otherwise a running one is cancelled and replaced, along with its
                    // contacts settings and statistics.
                    if (tag.equals(transferHandler.getStorageType()) && useSecure == transferHandler.isServiceMode()) {
                        // Configuration didnt change, do not recreate
                    } else {
                        if (transferHandler.isRunning()) {
                            transferHandler.cancel();
                        }
                        // Gets the current client, which is null when the cloud tag was chosen.
                        transferHandler = new TransferHandler(context, 
                                Mct.getInstance().getLog(), 
                                client, 
                                rsm,  
                                Mct.getInstance().getMessagesUtil(), 
                                requestId, 
                                targetAddress, 
                                rsmCode, 
                                useSecure);
                        // Contacts values come from the latest setRetryPolicy; a count of 0 turns
                        // contacts sync off.
                        transferHandler.setContactsSync(contactsSyncCount > 0);
                        transferHandler.setContactsCount(contactsSyncCount);
                        // 1000 and the interval from setBytesPerSecond are passed to the new
                        // WireStatistic.
                        transferHandler.wireStats = new WireStatistic(1000, wireStatInterval);
                    }
                } else {
                    // Same setup as the replacement branch above, used for the first handler.
                    transferHandler = new TransferHandler(context, 
                            Mct.getInstance().getLog(), 
                            client, 
                            rsm,  
                            Mct.getInstance().getMessagesUtil(), 
                            requestId, 
                            targetAddress, 
                            rsmCode, 
                            useSecure);
                    transferHandler.setContactsSync(contactsSyncCount > 0);
                    transferHandler.setContactsCount(contactsSyncCount);
                    transferHandler.wireStats = new WireStatistic(1000L, wireStatInterval);
                }
                // A null dataCollection (for example, after a failed getDataCollectionJson) leaves the
                // handler's previous value in place.
                if (dataCollection != null) {
                    transferHandler.dataCollection = dataCollection;
                }
                // A running handler is left alone, so a repeated call only updates its
                // dataCollection.
                if (!transferHandler.isRunning()) {
                    if (rsm instanceof PeerToPeerRemoteStorageManager) {
                        if (client == null) {
                            throw new NullPointerException("ERROR client is null, have you called prepareTransfer(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, ip, port) method?");
                        } else {
                            final PeerToPeerRemoteStorageManager prsm = (PeerToPeerRemoteStorageManager) rsm;
                            // Gives the P2P manager a fresh buffer of 4 * 1024 * 1024 = 4194304
                            // bytes on each start.
                            byte[] bufferContent = new byte[4 * 1024 * 1024];
                            prsm.configure(client, new LocalStorage(sourcePath), 10000, bufferContent);
                        }
                    }
                    // complete is passed straight to start.
                    transferHandler.start(complete);
                }
            }
        };
    }

    /**
     * Each call builds a new configuration; the Client and Server made from them share
     * instanceIdentity, and wrapper lets isPinEncrypted read useSecure at call time.
     */
    final IConfiguration createConfiguration(final boolean allowInsecure) {
        
        final ServiceWrapper wrapper = this;
        
        return new IConfiguration() {

            @Override
            public IInstanceIdentity getInstanceIdentity() {
                return instanceIdentity;
            }

            @Override
            public String getApiVersion() {
                // Reports 1.0 as the API version to every engine object.
                return "1.0";
            }

            @Override
            public boolean isStreamEncrypted() {
                // Reports the allowInsecure argument fixed when the configuration was made.
                return allowInsecure;
            }

            @Override
            public boolean isPinEncrypted() {
                return wrapper.useSecure;
            }

        };
    }

    final ILogging createLogging() {
        // Every level is written through Logging.debug under TAG; errors go to Logging with their
        // throwable.
        return new ILogging() {

            @Override
            public void info(String message) {
                Logging.debug(TAG, message);
            }

            @Override
            public void warn(String message) {
                Logging.debug(TAG, message);
            }

            @Override
            public void debug(String message) {
                Logging.debug(TAG, message);
            }

            @Override
            public void verbose(String message) {
                Logging.debug(TAG, message);
            }

            @Override
            public void error(Exception exception) {
                Logging.logThrowable(TAG, exception);
            }

            @Override
            public void error(String message, Exception exception) {
                Logging.logWithThrowable(TAG, message, exception);
            }

        };
    }

    /**
     * Synchronized on the wrapper like the timer methods; false without a client, otherwise the
     * client's own answer.
     */
    public final synchronized boolean isConnected() {
        return (client == null) ? false : client.isConnected();
    }

    /**
     * Runs on the thread onStatus starts: started and progress arm the inactivity timer, while
     * complete and cancelled disarm it and reset status to none.
     */
    void handleStatus(Status status) {
        switch (status.getStatus()) {
        case started:
            startTimer();
            this.status = Status$Statuses.started;
            // Records started so later progress statuses are broadcast, then brings the
            // transferring screen up as a new task.
            Intent transferringIntent = new Intent("com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY");
            transferringIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(transferringIntent);
            break;
        case complete:
            cancelTimer();
            this.status = Status$Statuses.none;
            Intent endIntent = new Intent("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY");
            endIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(endIntent);
            // Mct is notified after the end screen is started.
            Mct.getInstance().onTransferFinished();
            break;
         case cancelled:
            cancelTimer();
            this.status = Status$Statuses.none;
            Intent cancelledIntent = new Intent("com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY");
            cancelledIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(cancelledIntent);
            Mct.getInstance().onTransferFinished();
            break;
        case progress:
            startTimer();
            // Progress arriving before a started status, or after complete or cancelled reset it,
            // is not broadcast.
            if (this.status == Status$Statuses.started) {
                Bundle progressBundle = new Bundle();
                // The whole Status is sent as a serializable extra together with its current class
                // name.
                progressBundle.putSerializable("item_status", status);
                progressBundle.putString("item_category_name", status.getCurrentClass());
                Intent progressIntent = new Intent("com.minonia.p2p.ACTION_GLOBAL_PROGRESS");
                progressIntent.putExtra("progress", progressBundle);
                context.sendBroadcast(progressIntent);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Synchronized so it cannot interleave with startTimer or checkInactiveConnection.
     */
    private synchronized void cancelTimer() {
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
    
    private synchronized void startTimer() {
        // No second timer is created while one exists, and with a timeout of 0 none runs at all.
        if (inactivityTimer == null && clientInactivityTimeout > 0) {
            inactivityTimer = new Timer();
            // First check after one timeout, then once per timeout; for example 30000 ms checks at
            // 30 s, 60 s and so on until cancelled.
            inactivityTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    checkInactiveConnection();
                }
                
            }, clientInactivityTimeout, clientInactivityTimeout);
        }
    }
    
    // Checks if a connection is active base on the client's last call
    final synchronized void checkInactiveConnection() {
        
        // Synchronized, so it waits for startTimer or cancelTimer; it is called from the timer
        // thread as well as status and getItem threads.
        Logging.info(TAG, "checkInactiveConnection...");
        
        // Stays 0 without a server or before any call, which makes the check below do nothing.
        long lastcall = 0;
        
        if (server != null) {
            lastcall = server.getLastCallTime();
        }
        
        Logging.info(TAG, "Last call from client " + String.valueOf(lastcall));
        
        // Latest call exceeded inactivity?
        if (lastcall != 0 && clientInactivityTimeout <= System.currentTimeMillis() - lastcall) {
            // With a 30000 ms timeout and a last call 31000 ms ago, 30000 <= 31000 so the peer is
            // reported inactive; a timeout of 0 reports any nonzero last call.
            Logging.info(TAG, "Client is dead notifying activity");
            // Cancelled before broadcasting so the timer does not repeat the report; a later
            // started or progress status or ping arms it again.
            cancelTimer();
            
            Intent inactiveIntent = new Intent("com.minonia.p2p.ACTION_SERVER_INACTIVITY");
            // The extras carry the timeout and the last call time, both in milliseconds.
            inactiveIntent.putExtra("inactive", clientInactivityTimeout);
            inactiveIntent.putExtra("lastCall", lastcall);
            context.sendBroadcast(inactiveIntent);
        }
    }

}
