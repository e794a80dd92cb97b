/*
 * Sends a Notification for one share. The constructor fills {shareUid} in the path template, and
 * sendNotification hands the Notification object to the inherited post, returning the resulting
 * RESTOperation.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import com.bridato.lcc.cs.model.Notification;

/**
 * The {server}/shares/{shareUid}/notifications resource: notifications sent about a share.
 */
public class Notifications extends CSResource {

    public Notifications(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}/notifications");
        // Fills the placeholder, so each post from this instance goes to the share named here.
        putTemplateValue("shareUid", shareUid);
    }

    /** POST the Notification (recipients and message) as XML body. */
    public RESTOperation sendNotification(boolean useCaches, Object caller, RESTCallback callback, String token, Notification notification, String Accept) {
        return post(useCaches, caller, callback, token, null, notification, Accept);
    }
}
