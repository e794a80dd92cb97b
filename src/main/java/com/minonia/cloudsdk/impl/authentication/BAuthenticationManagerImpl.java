package com.minonia.cloudsdk.impl.authentication;

import android.content.Context;

import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Authentication Manager
 *
 * This abstract class holds the common objects of the authentication managers
 * and notifies the registered listeners.
 *
 * @see com.minonia.cloudsdk.impl.authentication.IAuthenticationListenerRegistration
 */
public abstract class BAuthenticationManagerImpl implements IAuthenticationListenerRegistration
{
    protected static final String TAG = "BAuthenticationManagerImpl";

    protected Context mContext;
    public CloudSDKConfigurationManager mCloudSDKConfigurationManager;
    public ICloudSDKShareObject miCloudSDKShareObject;
    public Log mLog;

    /**
     * Null until init runs; before then, addListener and removeListener do nothing. The plain
     * ArrayList has no locking of its own.
     */
    protected List<BAuthenticationManagerImpl$IAuthenticationManagerListener> mIAuthenticationManagerListeners;

    /**
     * Initializes the common objects
     * @param context
     *              Android context
     */
    protected void init(Context context)
    {
        mContext = context;
        miCloudSDKShareObject = CloudSDKShareObjectImpl.getInstance();
        mLog = miCloudSDKShareObject.getLog();
        // Each init call replaces the list, so every listener registered before it is dropped.
        mIAuthenticationManagerListeners = new ArrayList<BAuthenticationManagerImpl$IAuthenticationManagerListener>();
    }

    /**
     * Registers the provided listener
     *
     * @param listener
     *            the listener to add
     */
    public void addListener(BAuthenticationManagerImpl$IAuthenticationManagerListener listener)
    {
        // The contains check keeps a listener from being registered twice, so it is notified once
        // per event.
        if (mIAuthenticationManagerListeners != null && !mIAuthenticationManagerListeners.contains(listener))
        {
            mIAuthenticationManagerListeners.add(listener);
        }
    }

    /**
     * Remove the provided listener
     *
     * @param listener
     *            the listener to remove
     */
    public void removeListener(BAuthenticationManagerImpl$IAuthenticationManagerListener listener)
    {
        if (mIAuthenticationManagerListeners != null && mIAuthenticationManagerListeners.contains(listener))
        {
            mIAuthenticationManagerListeners.remove(listener);
        }
    }

    /**
     * Notify the list of listeners when an authentication success
     */
    public void onAuthenticationSuccess()
    {
       try {
           // An exception thrown by a listener is logged and the next listener is still notified.
           // A NullPointerException before init, or a ConcurrentModificationException if a listener
           // adds or removes a listener during notification, ends the loop and is logged.
           for (BAuthenticationManagerImpl$IAuthenticationManagerListener listener : mIAuthenticationManagerListeners) {
               try {
                   listener.onAuthenticationSuccess();
               } catch (Exception e) {
                   android.util.Log.e(TAG, "Listener failed on authentication success", e);
               }
           }
       } catch (Exception e) {
           android.util.Log.e(TAG, "Authentication success notification failed", e);
       }
    }

    /**
     * Notify the list of listeners when an authentication fails
     */
    public void onAuthenticationError()
    {
        try {
            // Same rules as onAuthenticationSuccess.
            for (BAuthenticationManagerImpl$IAuthenticationManagerListener listener : mIAuthenticationManagerListeners) {
                try {
                    listener.onAuthenticationError();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Listener failed on authentication error", e);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Authentication error notification failed", e);
        }
    }

    /**
     * Notify the list of listeners when the user logouts
     */
    public void onLogout()
    {
        try {
            // Same rules as onAuthenticationSuccess.
            for (BAuthenticationManagerImpl$IAuthenticationManagerListener listener : mIAuthenticationManagerListeners) {
                try {
                    listener.onLogout();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Listener failed on logout", e);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Logout notification failed", e);
        }
    }
}
