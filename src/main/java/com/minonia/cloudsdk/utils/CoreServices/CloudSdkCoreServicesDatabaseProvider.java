/*
 * Gives the inherited database provider its service factory resource, the same one
 * CoreServicesAccess passes first to createInstance.
 */
package com.minonia.cloudsdk.utils.CoreServices;

import com.vallevel.service.CoreDatabaseProvider;
import com.minonia.android.cloudsdk.R;

public class CloudSdkCoreServicesDatabaseProvider extends CoreDatabaseProvider  {
    /**
     * {@inheritDoc}
     */
	@Override
	protected int getServiceFactoryResId() {
		return R.xml.b;
	}
}
