package com.vallevel.service;

/**
 * Marker of the listeners an observers manager keeps per notification type; each observer casts
 * the listeners of its type to the interface it notifies.
 */
public interface BAbstractObserversManager$INotificationListener {
}
