package com.vallevel.service;

import android.os.Bundle;

import java.util.Map;

/**
 * A component the device service creates from its configuration: created with its parameters and
 * the objects the components already started share, then started, and destroyed when the service
 * stops. Each component may share one object of its own.
 */
public abstract class BAbstractServiceComponent {

	protected IServiceManager _serviceManager;
	protected ServiceParserConfig$TServiceParameters _serviceParameters;
	/** Objects shared by the components, keyed by path. */
	protected Map<String, ShareObject> _shareObjects;

	public void onCreate(final IServiceManager p_ServiceManager, final ServiceParserConfig$TServiceParameters a_ServiceParameters, Map<String, ShareObject> map) {
		_serviceManager = p_ServiceManager;
		_serviceParameters = a_ServiceParameters;
		_shareObjects = map;
	}

	public abstract void onStart(Bundle a_Arguments);

	public abstract void onDestroy();

	/** The object this component shares, or null when it shares none. */
	public abstract ShareObject getShareObject();
}
