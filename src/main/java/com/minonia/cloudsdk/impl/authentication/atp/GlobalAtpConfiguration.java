/*
 * Supplies the global ATP address to AbsAtpConfiguration by asking the config manager with true;
 * LocalAtpConfiguration differs only in passing false.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

public class GlobalAtpConfiguration extends AbsAtpConfiguration {

	public GlobalAtpConfiguration(ApiConfigManager apiConfigManager, Log log, Client client) {
		super(apiConfigManager, log, client);
	}

	@Override
	protected String getAtpAddr() {
		return mApiConfigManager.getAtpAddr(true);
	}

}
