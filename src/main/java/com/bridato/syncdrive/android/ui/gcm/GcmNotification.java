/*
 * Holds the fields of one push notification and turns them into a single line of display text. Two
 * static lists shared by all instances collect the keys and display texts of notifications until a
 * clear method empties them. Callers fill an instance through its setters and then call
 * addPendingKey or addDisplayText to append to the shared lists.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.text.TextUtils;

import java.util.ArrayList;

public class GcmNotification {


    /**
     * These lists are static, so every instance appends to the same lists. They grow until
     * clearPendingKeys or clearDisplayTexts is called.
     */
    private static ArrayList<String> pendingKeys = new ArrayList<String>();
    private static ArrayList<String> displayTexts = new ArrayList<String>();

    private String key;
    private String category;
    private String title;
    private String subtitle;
    private String sender;
    private String message;
    private String notificationId;
    private boolean flagged;

    /**
     * This returns the live shared list, so changes made by the caller affect what every instance
     * sees.
     */
    public static ArrayList<String> getDisplayTexts() {
        return displayTexts;
    }

    public final void addDisplayText() {
        String text = buildMessageText();
        // Leading and trailing spaces are trimmed before the text is stored.
        displayTexts.add(text.trim());
    }

    /**
     * The title takes precedence over the sender, and the subtitle is used only with a title.
     * Example: title "Photos", subtitle "3 new", message "synced" gives "Photos 3 new synced".
     * With no title and sender "Backup" it gives "Backup synced".
     */
    public final String buildMessageText() {
        String messageText;
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(subtitle)) {
                messageText = title + " " + subtitle + " " + getMessage();
            } else {
                messageText = title + " " + getMessage();
            }
        } else {
            if (!TextUtils.isEmpty(sender)) {
                messageText = sender + " " + getMessage();
            } else {
                messageText = getMessage();
            }
        }

        return messageText;
    }

    public static ArrayList<String> getPendingKeys() {
        return pendingKeys;
    }

    public final void addPendingKey() {
        // The ArrayList keeps duplicate and null keys, so the same key can appear more than once.
        pendingKeys.add(getKey());
    }

    public static void clearPendingKeys() {
        pendingKeys.clear();
    }

    public static void clearDisplayTexts() {
        displayTexts.clear();
    }

    public final void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }
}
