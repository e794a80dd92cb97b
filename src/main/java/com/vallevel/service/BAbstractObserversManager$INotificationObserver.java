package com.vallevel.service;

import android.content.Context;

import java.util.Map;

/**
 * An observer an observers manager creates from its configuration entry and attaches to itself.
 */
public interface BAbstractObserversManager$INotificationObserver {

	/** Receives the application context and the observer's configuration entry. */
	public void onCreate(Context a_Context, Map<String, String> a_Config);

	/** Attaches the observer to the manager holding the listeners it notifies. */
	public void setManager(BAbstractObserversManager a_Manager);

	public void onDestroy();
}
