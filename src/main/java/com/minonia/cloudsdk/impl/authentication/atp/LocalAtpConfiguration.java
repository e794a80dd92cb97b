/*
 * Supplies the local ATP address to AbsAtpConfiguration by asking the config manager with false;
 * GlobalAtpConfiguration differs only in passing true.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

public class LocalAtpConfiguration extends AbsAtpConfiguration {

	public LocalAtpConfiguration(ApiConfigManager apiConfigManager, Log log, Client client) {
		super(apiConfigManager, log, client);
	}

	@Override
	protected String getAtpAddr() {
		return mApiConfigManager.getAtpAddr(false);
	}

}
