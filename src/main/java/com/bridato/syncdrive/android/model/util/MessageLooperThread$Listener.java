package com.bridato.syncdrive.android.model.util;

/**
 * Told, on the looper thread, that the count of a category of items changed.
 */
public interface MessageLooperThread$Listener {
    /**
     * @param description the item that changed the count
     * @param category    the item category, for example "PICTURE" or "DOCUMENT"
     * @param count       the new count
     */
    void onCountUpdated(Object description, String category, int count);
}
