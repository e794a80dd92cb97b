package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

/**
 * Every lookup and refresh is keyed by a repository id.
 */
public interface IAuthenticationManagerEx {

	void getAuthTokenIfNeeded() throws AuthenticationException;
	
	/**
	 * Returns a boolean and also takes a callback for the refresh result. Throws for a repository
	 * the session does not know.
	 */
	boolean refreshAccessTokenEx(String repoId, boolean force, IAuthenticationManager.IRefreshTokenCallback callback)
			throws AuthenticationException;
	
	void addRepository(IAccessInfo repositoryAccessInfo);
	
	IAccessInfo getRepositoryAccessInfo(String repoId);
	
	String getAccessToken(String repoId);
	
	String getUserId(String repoId);
	
}
