/*
 * Lists, fetches and deletes the signed-in user's playlist definitions over HTTP. Each public
 * method follows the same steps. It ensures a token exists and builds a URL from configured
 * addresses plus the user id. It then sends the request with the configured Accept header. On 403
 * or 401 it refreshes the access token and makes one more attempt. A 200 answer from list or get
 * is parsed into PlaylistDefinitions by the injected XML parser factory, and other codes raise
 * CloudSDKException. The authentication manager comes from the CloudSDK singleton on each call,
 * not from a field.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The four collaborators are fixed at construction and shared by every call.
 */
public class PlaylistDefinitionManagerImpl {
	private final ApiConfigManager mApiConfigManager;
	private final HttpRequestDataFactory mHttpRequestDataFactory;
	private final XmlPlaylistParserFactory mXmlPlaylistParserFactory;
	private final HttpRequest mHttpRequest;
	
	/**
	 * Stores the collaborators as given without null checks, so a null argument only fails when a
	 * method first uses it.
	 */
	public PlaylistDefinitionManagerImpl (ApiConfigManager apiConfigManager,
			  HttpRequestDataFactory httpRequestDataFactory,
			  XmlPlaylistParserFactory xmlPlaylistParserFactory,
			  HttpRequest httpRequest) {
			mApiConfigManager = apiConfigManager;
			mHttpRequestDataFactory = httpRequestDataFactory;
			mXmlPlaylistParserFactory = xmlPlaylistParserFactory;
			mHttpRequest = httpRequest;
	}
	
	/**
	 * Returns playlist definitions filtered by type, start, count and hide-expired. If both
	 * attempts answer 403 or 401, the loop runs out and null is returned instead of an exception.
	 * I/O and XML failures are rewrapped as ERR_IO and ERR_XML with the original message.
	 */
	public PlaylistDefinitions list(PlaylistDefinitionParameters parameters) throws CloudSDKException {
		final	CloudSDK cloudSdk = CloudSDK.getInstance();
		final IAuthenticationManager authenticationManager =
		cloudSdk.getAuthenticationManager();
		((IAuthenticationManagerEx) authenticationManager).getAuthTokenIfNeeded();
		
		// Pass 0 is the normal attempt, and pass 1 runs only after a refresh. Because the path is
		// rebuilt inside the loop, the user id is read again after that refresh.
		for(int i=0;i<2;i++) {
			//1- Create the request
			final String path =
											mApiConfigManager.getDvextAddr() +
											mApiConfigManager.getUriUser() +
											authenticationManager.getAuthenticationInfo().getUserid() +
											mApiConfigManager.getSearchPlaylist();
			HttpRequestData httpRequestData = mHttpRequestDataFactory.newHttpRequestData(path);
			
			//2- Add headers
			httpRequestData.addHttpHeader(mApiConfigManager.getHeaderAcceptName(), mApiConfigManager.getHeaderAcceptValueDvext());
			
			//3- Add parameters
			httpRequestData.addVar(mApiConfigManager.getSearchType(), parameters.getType());
			// The query keys come from ApiConfigManager, and only the values come from parameters.
			httpRequestData.addVar(mApiConfigManager.getSearchStart(), parameters.getStart());
			httpRequestData.addVar(mApiConfigManager.getSearchCount(), parameters.getCount());
			httpRequestData.addVar(mApiConfigManager.getSearchHideexpired(), parameters.isHideexpired());
			
			//4- Send the request
			HttpResponseData httpResponseData = null;
	
			try
			{
				 httpResponseData = mHttpRequest.get(httpRequestData);
				//5- Check if reTry
				if (httpResponseData.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN ||  httpResponseData.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					mHttpRequest.closeInputStream(httpResponseData);
					((IAuthenticationManagerEx) authenticationManager).refreshAccessTokenEx("1", true, null);
					// Skips parsing and starts the next pass with the refreshed token; the finally
					// block still runs before continuing.
					continue;
				}
			
				if (httpResponseData.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mHttpRequest.closeInputStream(httpResponseData);
					throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_HTTP_CODE, httpResponseData.getResponseCode());
				}
	
				//6- Return result
				return mXmlPlaylistParserFactory.newXmlPlaylistParser(httpResponseData.getInputStream()).parsePlaylistDefinitions();
			} catch (IOException e) {
				throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_IO, e.getMessage());
			} catch (XmlPullParserException e) {
				throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_XML, e.getMessage());
			}
			finally {
				// Runs on return, throw and continue alike, so the response is passed to
				// closeInputStream even when parsing fails; it is still null if get itself threw.
				mHttpRequest.closeInputStream(httpResponseData);
			}
		}
		// Reached only when both passes ended in continue.
		return null;
	}

	/**
	 * Fetches the playlist named by getSpecificPlaylistUID, which is appended straight to the
	 * single-playlist path with no query variables. Retry, error wrapping and the null result
	 * after two 403/401 answers match list.
	 */
	public PlaylistDefinitions get(PlaylistDefinitionParameters parameters) throws CloudSDKException {
		final	CloudSDK cloudSdk = CloudSDK.getInstance();
		final IAuthenticationManager authenticationManager =
		cloudSdk.getAuthenticationManager();
		((IAuthenticationManagerEx) authenticationManager).getAuthTokenIfNeeded();
		
		for(int i=0;i<2;i++) {
			//1- Create the request
			final String path =
											mApiConfigManager.getDvextAddr() +
											mApiConfigManager.getUriUser() +
											authenticationManager.getAuthenticationInfo().getUserid() +
											mApiConfigManager.getSearchSinglePlaylist()+
											parameters.getSpecificPlaylistUID();
			HttpRequestData httpRequestData = mHttpRequestDataFactory.newHttpRequestData(path);
			
			//2- Add headers
			httpRequestData.addHttpHeader(mApiConfigManager.getHeaderAcceptName(), mApiConfigManager.getHeaderAcceptValueDvext());
			
			//3- Send the request
			HttpResponseData httpResponseData = null;
			try
			{
				// 401 and 403 trigger a retry; any other code than 200 raises ERR_HTTP_CODE.
				httpResponseData = mHttpRequest.get(httpRequestData);

				//4- Check if reTry
				if (httpResponseData.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN ||  httpResponseData.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					mHttpRequest.closeInputStream(httpResponseData);
					((IAuthenticationManagerEx) authenticationManager).refreshAccessTokenEx("1", true, null);
					continue;
				}

				if (httpResponseData.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_HTTP_CODE, httpResponseData.getResponseCode());
				}

				//5- Return result
				return mXmlPlaylistParserFactory.newXmlPlaylistParser(httpResponseData.getInputStream()).parsePlaylistDefinitions();
			} catch (IOException e) {
				throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_IO, e.getMessage());
			} catch (XmlPullParserException e) {
				throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_XML, e.getMessage());
			}
			finally {
				mHttpRequest.closeInputStream(httpResponseData);
			} 
		}
	
		return null;
	}

	/**
	 * Deletes the playlist at the same path get uses. The i == 0 test limits the retry to the
	 * first pass, so the method always ends in a return or a throw. Nothing is caught here, so
	 * request exceptions propagate unwrapped.
	 */
	public void delete(PlaylistDefinitionParameters parameters) throws CloudSDKException {
		final CloudSDK cloudSdk = CloudSDK.getInstance();
		final IAuthenticationManager authenticationManager =
		cloudSdk.getAuthenticationManager();
		((IAuthenticationManagerEx) authenticationManager).getAuthTokenIfNeeded();
		
		for(int i=0;i<2;i++) {
			//1- Create the Path
			final String path = 
											mApiConfigManager.getDvextAddr() +
											mApiConfigManager.getUriUser() +
											authenticationManager.getAuthenticationInfo().getUserid() +
											mApiConfigManager.getSearchSinglePlaylist()+
											parameters.getSpecificPlaylistUID();
			HttpRequestData httpRequestData = mHttpRequestDataFactory.newHttpRequestData(path);
			
			//2- Add headers
			httpRequestData.addHttpHeader(mApiConfigManager.getHeaderAcceptName(), mApiConfigManager.getHeaderAcceptValueDvext());

			//3- Send request
			httpRequestData.setResponseCode(HttpURLConnection.HTTP_OK);
			// Declared before the try so the finally block can reach it.
			HttpResponseData httpResponseData = null;
			try
			{
				httpResponseData = mHttpRequest.delete(httpRequestData);

				//4- Check if reTry
				if (i == 0 && (httpResponseData.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN ||  httpResponseData.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED))
				{
					mHttpRequest.closeInputStream(httpResponseData);
					((IAuthenticationManagerEx) authenticationManager).refreshAccessTokenEx("1", true, null);
					continue;
				}

				//5- Check Http code
				if (httpResponseData.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_HTTP_CODE, httpResponseData.getResponseCode());
				}
				// If both attempts answer 401 or 403, the second one raises ERR_HTTP_CODE above.
				return;
			}
			finally {
				mHttpRequest.closeInputStream(httpResponseData);
			}
		}
	}
}
