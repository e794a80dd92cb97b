package com.minonia.cloudsdk.utils.CoreServices;

import android.content.Context;

import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.util.Log;

import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * Holds the connected state in mNabCoreServicesRef. The mark is true only after a successful
 * connect and is cleared by disconnect.
 */
public final class CoreServicesProxy {
    // Service initialization time in milliseconds
    public static final long MAX_WAIT_FOR_SERVICE = 60000; //1 min
    
	public static final String TAG = CoreServicesProxy.class.getSimpleName();
	
	//
	// CoreServices
	//
	final AtomicMarkableReference<CoreServicesAccess> mNabCoreServicesRef = new AtomicMarkableReference<CoreServicesAccess>(null,false);

	//
	// Usual
	//
	final CoreServicesAccess mCoreServicesAccess;	
	final Log mLog;
	private final Context mContext;
	boolean mServiceStarted = false;
	protected Object mWaitServiceStarted = new Object();
	/** connect() calls not yet given back by disconnect(): users of the one connection. */
	private int mUsers = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param context Application context.
	 * @param log Logger.
	 */
	public CoreServicesProxy(Context context, Log log, CoreServicesAccess coreServicesAccess) {
		mContext = context;
		mLog = log;
		mCoreServicesAccess = coreServicesAccess;
	}
	
	/**
	 * @return True if Core services SDK is connected.
	 */
	public final boolean isConnected() {
		return mNabCoreServicesRef.isMarked();
	}
	
	/**
	 * Sets the reference and the mark together, and only from the unset state. Repeated successes
	 * therefore change nothing.
	 */
	public final void setOK() {
		//
		// Set the OK state
		//
		mNabCoreServicesRef.compareAndSet(null, mCoreServicesAccess, false, true);
		synchronized (mNabCoreServicesRef) {
			mNabCoreServicesRef.notifyAll();
		}
	}

	/**
	 * Connects to the CoreService SDK.
	 * 
	 * @param observer Called when completed.
	 * @return True if the connection has already been made.
	 */
	public final boolean connect(final IOperationObserver observer) {
		synchronized (this) {
			mUsers++;
		}
		// Returns true without reconnecting when already connected. Otherwise false is returned
		// and the outcome arrives later through observer.
		if (mNabCoreServicesRef.isMarked()) {			
			return true;
		}
		else {
			mCoreServicesAccess.connect(new IOperationObserver() {							
				public void onEnd(OperationResult result) {
					if (result.getCode() == OperationResult.RESULT_SUCCEEDED) {
						//
						// Core Services is OK !
						//
						setOK();
						mLog.i(TAG, "Nab Core Service OK !");
					}
					else {
						mLog.i(TAG, "Nab Core Service Failed !");
					}

					// The sync module is waited for only when the connection succeeded. This call
					// blocks the callback's thread for up to MAX_WAIT_FOR_SERVICE.
					if(result.getCode() != OperationResult.RESULT_SUCCEEDED || !tryToConnectToSync()) {
						result.setCode(OperationResult.RESULT_FAILED);
					} else {
	                    result.setCode(OperationResult.RESULT_SUCCEEDED);
	                }
					
					if (observer !=  null) {
						observer.onEnd(result);
					}
				}
		 	});
		}
		return false;
	}

	/**
	 * Returns the CoreServices with a small amount of time out.
	 * 
	 * @return CoreServices SDK wrapper.
	 * @throws CloudSDKException
	 */
	public final CoreServicesAccess getmCoreServicesAccess() throws CloudSDKException {
		// Waits up to 3000 ms when not yet connected.
		if (mNabCoreServicesRef.isMarked()) 
			return mNabCoreServicesRef.getReference();
		else
			return getCoreServicesAccess(3000);
	}

	/**
	 * Returns the CoreServices with a small amount of time out.
	 * 
	 * @param timeout Timeout amount.
	 * @return CoreServices SDK wrapper.
	 * @throws CloudSDKException
	 */
	public final CoreServicesAccess getCoreServicesAccess(long timeout) throws CloudSDKException {
		if (mNabCoreServicesRef.isMarked()) {
			return mNabCoreServicesRef.getReference();
		}
		else {
			// Starts a new connect on every call made while not connected.
			connect(null);
			synchronized (this) {
				if (mUsers > 0) {
					mUsers--;
				}
			}
			
			// Service initialization needs some time. So do not rely on the boolean which is not relevant.
			// Let us assume that the services are OK after a certain amount of time.
			final long delay = timeout;
			long time = System.currentTimeMillis() + delay;
			
			synchronized (mNabCoreServicesRef) {
				while (true) {
					if (mNabCoreServicesRef.isMarked()) {
						try {
							return mNabCoreServicesRef.getReference();
						}
						catch(Exception e) {
						}
					}
					long remaining = time - System.currentTimeMillis();
					if (remaining <= 0) {
						break;
					}
					try {
						// The mark is checked again after each wake-up. An interrupt just resumes
						// waiting for the remaining time.
						mNabCoreServicesRef.wait(remaining);
					} catch (InterruptedException e) {
					}
				}
			}
			// Thrown when the mark is still unset at the deadline.
			throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_REMOTE_SYNC_CONNECTION);
		}
	}

	/**
	 * Disconnects all CoreServices once the last user of the connection gives it back.
	 */
	public final void disconnect() {
		// Kept while another user (a sync still running, a pending-count query) works on it.
		synchronized (this) {
			if (mUsers > 0 && --mUsers > 0) {
				return;
			}
		}
		// Clears the mark first, so isConnected is already false before the SDK close starts.
		mNabCoreServicesRef.set(null, false);
		if (mCoreServicesAccess != null) {
			mCoreServicesAccess.disconnect();
		}
	}

    /**
     *  Try to connect to CoreSDK synchronization module
     */
    protected final boolean tryToConnectToSync() {

        // Reset before waiting; only onServiceStarted sets it back to true.
        mServiceStarted = false;
        try {
            mCoreServicesAccess.getSynclauncher().registerServiceObserver(new ServiceObserver() {

                @Override
                public void onServiceStarted() {
                    synchronized (mWaitServiceStarted) {
                        mWaitServiceStarted.notify();
                        mServiceStarted = true;
                    }
                }

                @Override
                public void onServiceStopped() {
                    synchronized (mWaitServiceStarted) {
                        mWaitServiceStarted.notify();
                        mServiceStarted = false;
                    }
                }
            });

            synchronized (mWaitServiceStarted) {
                boolean isInterrput = true;
                while (isInterrput) {
                    try {
                        isInterrput = false;
                        // A single wait of up to MAX_WAIT_FOR_SERVICE, unless the start was told
                        // already (the sync module tells it on its own thread, maybe before this
                        // wait). An interrupt restarts the full wait with the flag reset.
                        if (!mServiceStarted) {
                            mWaitServiceStarted.wait(MAX_WAIT_FOR_SERVICE);
                        }
                    } catch (InterruptedException e) {
                        isInterrput = true;
                        mServiceStarted = false;
                    }
                }
            }
        } catch (SyncException e) {
            mServiceStarted = false;
        }
        // False on timeout, on a stop event, after an interrupt with no later start, or when
        // registering the observer throws.
        return mServiceStarted;
    }
}
