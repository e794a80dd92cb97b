/*
 * Single-method callback, passed by DefaultAtpHelper to its superclass, that is notified through
 * lcidChanged.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

public interface LcidChangeListener {
	
	public void lcidChanged();

}
