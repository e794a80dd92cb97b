package com.minonia.cloudsdk.impl.authentication.atp;

import android.content.res.Resources;
import android.text.TextUtils;

import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.util.Log;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * What the last ATP sign-in or token refresh returned: the short-lived access token and when it
 * expires, the user's id (lcid), the long-lived context (refresh) token and the additional values
 * of the reply. The values are kept through the PreferenceManager, so a session outlives the
 * process; access tokens that a server refused are remembered as expired.
 */
public class AuthenticationStorage {

    /** Matches the value of an NWB Authorization header; group 1 is the access token. */
    public static final Pattern AUTHORIZATION_HEADER_NWB_VALUE_PATTERN = Pattern.compile("NWB token=\"(.*?)\"");

    private static final String TAG = "AuthenticationStorage";

    private static final String KEY_SHORT_LIVED_TOKEN = "atp.short_lived_token";
    private static final String KEY_DV_USER_UID = "atp.dv_user_uid";
    private static final String KEY_CONTEXT_TOKEN = "atp.context_token";
    private static final String KEY_EXPIRATION_TIME = "atp.expiration_time";
    private static final String KEY_EMAIL = "atp.email";

    /** The additional value of a sign-in reply that holds the user's e-mail address. */
    public static final String ADDITIONAL_INFO_EMAIL = "email";

    private static final int MAX_EXPIRED_TOKENS = 5;

    private final PreferenceManager mPreferenceManager;
    private final Log mLog;

    private String mShortLivedToken;
    private String mDvUserUid;
    private String mContextToken;
    private long mExpirationTime;
    private String mEmail;
    private Map<String, String> mAdditionalInfos = new HashMap<String, String>();
    private final Set<String> mExpiredAccessTokens = new LinkedHashSet<String>();

    public AuthenticationStorage(Resources resources, PreferenceManager preferenceManager, Log log) {
        mPreferenceManager = preferenceManager;
        mLog = log;
        mShortLivedToken = mPreferenceManager.readString(KEY_SHORT_LIVED_TOKEN);
        mDvUserUid = mPreferenceManager.readString(KEY_DV_USER_UID);
        mContextToken = mPreferenceManager.readString(KEY_CONTEXT_TOKEN);
        mEmail = mPreferenceManager.readString(KEY_EMAIL);
        String expirationTime = mPreferenceManager.readString(KEY_EXPIRATION_TIME);
        mExpirationTime = TextUtils.isEmpty(expirationTime) ? 0L : Long.parseLong(expirationTime);
    }

    public synchronized String getShortLivedToken() {
        return mShortLivedToken;
    }

    public synchronized void setShortLivedToken(String shortLivedToken) {
        mShortLivedToken = shortLivedToken;
        mPreferenceManager.saveString(KEY_SHORT_LIVED_TOKEN, shortLivedToken);
    }

    /** The signed-in user's id (lcid). */
    public synchronized String getDvUserUid() {
        return mDvUserUid;
    }

    public synchronized void setDvUserUid(String dvUserUid) {
        mDvUserUid = dvUserUid;
        mPreferenceManager.saveString(KEY_DV_USER_UID, dvUserUid);
    }

    /** The long-lived (refresh) token that gets a new access token without the password. */
    public synchronized String getContextToken() {
        return mContextToken;
    }

    public synchronized void setContextToken(String contextToken) {
        mContextToken = contextToken;
        mPreferenceManager.saveString(KEY_CONTEXT_TOKEN, contextToken);
    }

    /**
     * Sets when the access token expires.
     *
     * @param expiresIn the token's lifetime in seconds, as the server gave it; a value that is not
     *            a number leaves the expiry unknown
     */
    public synchronized void setExpirationTime(String expiresIn) {
        long expirationTime = 0L;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expirationTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
            } catch (NumberFormatException e) {
                mLog.w(TAG, "expires_in is not a number: ", expiresIn);
            }
        }
        mExpirationTime = expirationTime;
        mPreferenceManager.saveString(KEY_EXPIRATION_TIME, Long.toString(expirationTime));
    }

    /** When the access token expires, or null when that is unknown. */
    public synchronized Date getExpirationDate() {
        return mExpirationTime > 0L ? new Date(mExpirationTime) : null;
    }

    /** True when the access token's expiry is known and has passed. */
    public synchronized boolean isAccessTokenExpired() {
        return mExpirationTime > 0L && System.currentTimeMillis() >= mExpirationTime;
    }

    /** Keeps the additional values of a sign-in reply; the e-mail address among them is stored. */
    public synchronized void setAdditionalInfos(Map<String, String> additionalInfos) {
        mAdditionalInfos = additionalInfos != null ? new HashMap<String, String>(additionalInfos)
                : new HashMap<String, String>();
        String email = mAdditionalInfos.get(ADDITIONAL_INFO_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            mEmail = email;
            mPreferenceManager.saveString(KEY_EMAIL, email);
        }
    }

    public synchronized Map<String, String> getAdditionalInfos() {
        return Collections.unmodifiableMap(mAdditionalInfos);
    }

    /** The user's e-mail address as the server gave it, or null. */
    public synchronized String getEmail() {
        return mEmail;
    }

    public void saveLoginStatus(boolean loggedIn) {
        mPreferenceManager.saveUserLoginStatus(loggedIn);
    }

    /** Remembers an access token that a server refused, so that it is not used again. */
    public synchronized void addExpiredAccessToken(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        mExpiredAccessTokens.add(accessToken);
        while (mExpiredAccessTokens.size() > MAX_EXPIRED_TOKENS) {
            mExpiredAccessTokens.remove(mExpiredAccessTokens.iterator().next());
        }
    }

    /** True when a server refused the given access token. */
    public synchronized boolean isExpiredAccessToken(String accessToken) {
        return accessToken != null && mExpiredAccessTokens.contains(accessToken);
    }

    /** Forgets the session: tokens, user id, expiry, e-mail and additional values. */
    public synchronized void clear() {
        setShortLivedToken(null);
        setDvUserUid(null);
        setContextToken(null);
        mExpirationTime = 0L;
        mPreferenceManager.saveString(KEY_EXPIRATION_TIME, null);
        mEmail = null;
        mPreferenceManager.saveString(KEY_EMAIL, null);
        mAdditionalInfos = new HashMap<String, String>();
        mExpiredAccessTokens.clear();
    }
}
