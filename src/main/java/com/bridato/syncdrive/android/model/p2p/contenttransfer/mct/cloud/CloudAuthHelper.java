/*
 * Makes cloud operations wait for an authentication result. ensureRepoAndFolder and
 * ensureAuthenticated block on a shared lock until setAuthenticated reports a result, which comes
 * from this object's AuthenticationListener callbacks or from the UserListener passed to
 * userEndPoint.authenticate. authResultReported is the wait condition: it is cleared before each
 * new authentication round and on a reported failure, and set by every result. authFailed
 * separately records failures for CloudOperation.execute. The shared TransferStatus running flag,
 * set by cancel(), turns a wake-up into a "Cancelled" exception.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.UserListener;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

/**
 * This helper ensures authentication
 * 
 */
@Singleton
public class CloudAuthHelper implements AuthenticationListener {

    private final Log log;

    private final UserEndPoint userEndPoint;

    private final PreferencesEndPoint preferencesEndPoint;

    /**
     * Volatile because ensureAuthenticated reads it after leaving the lock, while setAuthenticated
     * writes it under the lock.
     */
    private volatile boolean authenticated = false;

    private volatile boolean authFailed = false;

    private Object lock = new Object();

    /**
     * True once setAuthenticated has reported a result since authentication was last started or
     * last failed. Guarded by lock.
     */
    private boolean authResultReported = false;

    private final TransferStatus mTransferStatus;

    private final ApiConfigManager apiConfigManager;

    private final AuthenticationStorage authenticationStorage;

    @SuppressWarnings("unused")
    @Inject
    public CloudAuthHelper(final Log log, final TransferStatus transferStatus,
            final UserEndPoint userEndPoint, final PreferencesEndPoint preferencesEndPoint,
            final PreferenceManager preferenceManager,
            final ApiConfigManager apiConfigManager,
            final AuthenticationStorage authenticationStorage) {
        this.log = log;
        this.mTransferStatus = transferStatus;
        this.userEndPoint = userEndPoint;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigManager = apiConfigManager;
        this.authenticationStorage = authenticationStorage;
    }

    @Override
    public final void onAuthenticationFailed(final boolean wrongPassword) {
        // Set outside the lock so CloudOperation.execute can tell through isAuthFailed that a null
        // result came from authentication. Clearing the reported flag keeps any waiter blocked
        // until a later result arrives, instead of letting it wake on this failure.
        authFailed = true;
        synchronized (lock) {
            authResultReported = false;
        }
    }

    @Override
    public final void onAuthenticationStarted() {
    }

    @Override
    public final void onAuthenticationSucceeded() {
        setAuthenticated(true);
    }

    /**
     * Blocks until setAuthenticated has been called since authentication was last started, then
     * throws if cancel() was requested, if
     * authentication did not succeed, or if the wait was interrupted. It returns normally only
     * when authenticated is true and running is false.
     */
    @SneakyThrows
    final void ensureAuthenticated() {
        if (waitForAuthentication()) {
            // cancel() sets running to true, so a waiter woken after a cancellation throws
            // "Cancelled" here before the authenticated check is reached.
            if (mTransferStatus.getRunning()) {
                throw new RemoteStorageManagerException("Cancelled");
            }
            if (!authenticated) {
                throw new RemoteStorageManagerException("Authentication error");
            }
        }
        else {
            throw new RemoteStorageManagerException("Wait has been interrupted");
        }
    }

    final boolean isAuthFailed() {
        return authFailed;
    }

    final void clearAuthFailed() {
        authFailed = false;
    }

    final void setAuthenticated(boolean authenticated) {
        synchronized (lock) {
            this.authenticated = authenticated;
            authResultReported = true;
            lock.notifyAll();
        }
    }

    private boolean waitForAuthentication() {
        boolean result = false;
        synchronized (lock) {
            try {
                // A loop rather than a single wait, so spurious wake-ups and notifications that
                // leave the flag false are ignored. An interrupt leaves result false, which
                // ensureAuthenticated turns into an exception.
                while (!authResultReported) {
                    lock.wait();
                }
                result = true;
            } catch (InterruptedException e) {
            }
        }

        return result;
    }

    final void ensureRepoAndFolder() {
        // Clears any earlier cancel() so a previous cancellation does not make this round throw
        // "Cancelled".
        mTransferStatus.setRunning(false);

        boolean isAuthStored = authenticationStorage.isAuthenticationStored();
        // Authentication is skipped entirely when credentials are stored and the preference
        // records that the repository and folder already exist; authFailed is cleared on that path
        // as well.
        if (isAuthStored) {
            final boolean rfCreated = preferencesEndPoint.getBoolean("repoandfoldercreatedkey");
            if (rfCreated) {
                authFailed = false;
                return;
            }
        }

        // Authenticate and wait for the result below
        synchronized (lock) {
            // Reset before calling authenticate. If it were reset afterwards, a result delivered
            // quickly by the listener would be wiped and the wait below would never end. Resetting
            // also stops a result from an earlier round from releasing the wait at once.
            authResultReported = false;
        }
        userEndPoint.authenticate(new UserListener() {

            @Override
            public void onUserInfoUpdated(final boolean cached, boolean updating) {
            }

            @Override
            public void onAuthenticated(final boolean authenticated) {
                setAuthenticated(authenticated);
            }

            @Override
            public void onFeatureRestricted(int restrictedType, Bundle extras) {
                // no-op
            }

            @Override
            public void onLogoutFinished() {
                // no-op
            }

            @Override
            public void setPref(String key, String value) {
            }
        }, false);

        // Blocks until the listener reports, throwing on cancel, failure or interrupt; authFailed
        // is cleared only after a successful wait.
        ensureAuthenticated();
        authFailed = false;
    }

    public final String getAccountId() {
        return apiConfigManager.getAccountId();

    }

    public final void cancel() {
        mTransferStatus.setRunning(true);
        userEndPoint.cancelAuthentication();
    }

}
