package com.vallevel.service;

import android.content.Context;

/**
 * Host of the service components: gives them the application context.
 */
public interface IServiceManager {

	public Context getContext();
}
