/*
 * Builds and sends HTTP requests for a user's playlists on the dvext service. create posts a new
 * playlist definition. add and empty post a definition to an existing playlist's UID. get fetches
 * a playlist's element list, either from the user's own playlist or from a shared one. Each call
 * builds the URL from ApiConfigManager parts and the current user id, then sets the accept header.
 * The posting calls also set the access-token header and a hand-built XML body, escaping names and
 * paths through Converter. Every public call runs the same loop of at most two attempts: a 401 or
 * 403 forces a token refresh and a rebuilt request, a second one throws, and any other unexpected
 * status throws at once.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactory;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;
import com.minonia.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no mutable state of its own. Collaborators are injected, and each call looks up the
 * authentication manager from the CloudSDK singleton.
 */
public class PlaylistManagerImpl {
	private static final String TAG = "PlaylistManagerImpl";

	private final ApiConfigManager mApiConfigManager;
	private final Log mLog;
	private final Converter mConverter;
	private final XmlPlaylistParserFactory mXmlPlaylistParserFactory;
	private final HttpRequest mHttpRequest;

	public PlaylistManagerImpl(
			final ApiConfigManager apiConfigManager,
			final Log log,
			final Converter converter,
			final XmlPlaylistParserFactory xmlPlaylistParserFactory,
			final HttpRequest httpRequest) {
		this.mApiConfigManager = apiConfigManager;
		this.mLog = log;
		this.mConverter = converter;
		this.mXmlPlaylistParserFactory = xmlPlaylistParserFactory;
		this.mHttpRequest = httpRequest;
	}

	/**
	 * True for null or zero-length strings. create uses it to reject a missing playlist name or
	 * type.
	 */
	private boolean isEmpty(String aStr) {
		boolean ret = true;

		if ((aStr != null) && (aStr.length() > 0)) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Array counterpart: true only for null or zero-length arrays, so an array holding only nulls
	 * or empty strings still counts as non-empty.
	 */
	private boolean isEmpty(String[] aStr) {
		boolean ret = true;

		if ((aStr != null) && (aStr.length > 0)) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Posts a definition carrying only name and type, with no repositoryPath elements, to the
	 * playlist's UID. Otherwise the request is built exactly as in add, and only a 200 response
	 * counts as success.
	 */
	public void empty(String aPlaylistName, String aPlaylistUid, String aPlaylistType, String aWorkspaceId) throws CloudSDKException {
		boolean retry = false;
		int retryCounter;
		// Looked up once here, so both attempts share the same manager; the other public calls
		// fetch it afresh on each pass.
		IAuthenticationManager mAuthenticationMgr = CloudSDK.getInstance()
				.getAuthenticationManager();
		
		// Two passes at most: the second exists only to resend the request after a forced token
		// refresh.
		for (retryCounter = 0; retryCounter < 2; ++retryCounter) {
			// Address, user path, user id and playlist path are joined, a slash is added if
			// missing, then the UID follows; for example a base ending in "/playlist" and UID "42"
			// give ".../playlist/42".
			String url = mApiConfigManager.getDvextAddr()
					+ mApiConfigManager.getUriUser()
					+ mAuthenticationMgr.getAuthenticationInfo().getUserid()
					+ mApiConfigManager.getUriPlaylist();

			// If the URL does not end with /....add it
			if (url.charAt(url.length() - 1) != '/') {
				url += "/";
			}

			url = url + aPlaylistUid;
			
			// Step 1: create an anonymous HttpRequestData POST filling in:
			// URL/Headers/Post Body
			final HttpRequestData request = new HttpRequestData(mConverter, url);

			// General Headers
			request.addHttpHeader(mApiConfigManager.getHeaderAcceptName(),
					mApiConfigManager.getHeaderAcceptValueDvext());

			// The token for the given workspace is read again on each pass, so the retry carries
			// the token produced by the refresh.
			request.addHttpHeader(mApiConfigManager.getHeaderNwb(),
					((IAuthenticationManagerEx) mAuthenticationMgr)
							.getAccessToken(aWorkspaceId));

			// Add header via IOC name
			request.addHttpHeader(mApiConfigManager.getHeaderContentType(),
					new String("application/vnd.bridato.dv-1.0+xml"));

			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			body.append("<playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\">");
			// Only the name is escaped with forXML; the type value below is inserted as given.
			body.append("<name>"+mConverter.forXML(aPlaylistName)+"</name>");
			body.append("<type>"+aPlaylistType+"</type>");

			body.append("</playlistDefinition>");

			// Add the post Body into the HTTP
			request.setPostBody(body.toString());

			HttpResponseData responseData;
			try {
				responseData = mHttpRequest.post(request);
			} catch (CloudSDKException e1) {
				throw e1;
			}

			// On the first pass a 401 or 403 refreshes the token and sets retry. On the second
			// pass the refresh still runs, but the status is then thrown as ERR_HTTP_CODE, so a
			// lasting auth failure costs exactly two requests.
			if ((responseData.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
					|| (responseData.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
				// Forbidden reauthenticate....
				// Refresh the Access Token forcefully and try again
				((IAuthenticationManagerEx) mAuthenticationMgr)
						.refreshAccessTokenEx(aWorkspaceId, true, null);
				retry = true;
				if (retryCounter == 1) {
					throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
							responseData.getResponseCode());
				}
			} else {
				retry = false;
				int httpResponseCode = responseData.getResponseCode();

				// Only 200 is accepted; any other code, including other 2xx codes, throws with
				// that code.
				switch (httpResponseCode) {
				case HttpURLConnection.HTTP_OK:
					break;

				default:
					throw new CloudSDKException(
							ErrorCode.ERR_HTTP_CODE,
							httpResponseCode);
				}

			}

			// Leaves the loop after a success, so a good first attempt is never repeated.
			if (!retry) {
				break;
			}
		}
	}

	/**
	 * Same request flow as empty, but each entry of the array is appended as a repositoryPath
	 * element.
	 */
	public void add(String aPlaylistName, String aPlaylistUid, String aPlaylistType, String[] aPlaylistMovedContentURIArray, String aWorkspaceId) throws CloudSDKException {
		boolean retry = false;
		int retryCounter;

		// sanity...is the list empty?
		if (isEmpty(aPlaylistMovedContentURIArray)) {
				// A null or empty path array is rejected before any network traffic takes place.
				throw new CloudSDKException(ErrorCode.ERR_ILLEGAL);
		}

		for (retryCounter = 0; retryCounter < 2; ++retryCounter) {
			// Fetched inside the loop, so the second pass sees whatever manager CloudSDK returns
			// after the refresh.
			IAuthenticationManager mAuthenticationMgr = CloudSDK.getInstance()
					.getAuthenticationManager();

			String url = mApiConfigManager.getDvextAddr()
					+ mApiConfigManager.getUriUser()
					+ mAuthenticationMgr.getAuthenticationInfo().getUserid()
					+ mApiConfigManager.getUriPlaylist();

			// If the URL does not end with /....add it
			if (url.charAt(url.length() - 1) != '/') {
				url += "/";
			}

			url = url + aPlaylistUid ;

			// Step 1: create an anonymous HttpRequestData POST filling in:
			// URL/Headers/Post Body
			final HttpRequestData request = new HttpRequestData(mConverter, url);

			// General Headers
			request.addHttpHeader(mApiConfigManager.getHeaderAcceptName(),
					mApiConfigManager.getHeaderAcceptValueDvext());

			request.addHttpHeader(mApiConfigManager.getHeaderNwb(),
					((IAuthenticationManagerEx) mAuthenticationMgr)
							.getAccessToken(aWorkspaceId));

			// Add header via IOC name
			request.addHttpHeader(mApiConfigManager.getHeaderContentType(),
					new String("application/vnd.bridato.dv-1.0+xml"));

			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			body.append("<playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\">");
			body.append("<name>");
			body.append(mConverter.forXML(aPlaylistName));
			body.append("</name>");
			body.append("<type>");
			body.append(aPlaylistType);
			body.append("</type>");

			// Paths go after name and type, in array order, each escaped for XML.
			appendRepoPaths(aPlaylistMovedContentURIArray, body);

			body.append("</playlistDefinition>");

			// Add the post Body into the HTTP
			request.setPostBody(body.toString());

			HttpResponseData responseData;
			try {
				responseData = mHttpRequest.post(request);
			} catch (CloudSDKException e1) {
				throw e1;
			}

			if ((responseData.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
					|| (responseData.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
				// Forbidden reauthenticate....
				// Refresh the Access Token forcefully and try again
				((IAuthenticationManagerEx) mAuthenticationMgr)
						.refreshAccessTokenEx(aWorkspaceId, true, null);
				retry = true;
				if (retryCounter == 1) {
					throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
							responseData.getResponseCode());
				}
			} else {
				retry = false;
				int httpResponseCode = responseData.getResponseCode();

				switch (httpResponseCode) {
				case HttpURLConnection.HTTP_OK:
					break;

				default:
					throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE, httpResponseCode);
				}

			}

			if (!retry) {
				break;
			}
		}
	}

	/**
	 * Returns the parsed node of a 200 response, with every element stamped with the requested
	 * playlist UID and the thumb flag. Null is returned only if the parser yields null.
	 */
	public PlaylistNode get(PlaylistDefinitionParameters aParam, boolean aThumb) throws CloudSDKException {
		PlaylistNode responseData = null;
		boolean retry = false;
		int retryCounter;

		for (retryCounter = 0; retryCounter < 2; ++retryCounter) {
			IAuthenticationManager mAuthenticationMgr = CloudSDK.getInstance()
					.getAuthenticationManager();

			// Step 1: create an anonymous HttpRequestData GET filling in
			// URL/Headers/query variables
			final HttpRequestData request;

			// Shared items are addressed on the server named in the parameters, not on the dvext
			// address, and take no user id in the path.
			if (aParam.isShareItem()) {
				String URI = String.format("%s%slist",
						aParam.getServer(),
						mApiConfigManager.getUriPlaylist());

				request = new HttpRequestData(mConverter, URI);

				// The share location travels as the "uri" query variable, URI-encoded, with any
				// remaining "/" replaced by "%2F".
				request.addVar("uri",
						mConverter.encodeURIComponent(aParam.getShareLocation())
								.replaceAll("/", "%2F"));
			} else {
				// The UID is appended directly after the playlist path with no slash check, so the
				// configured playlist path must supply the separator.
				String URI = mApiConfigManager.getDvextAddr()
						+ mApiConfigManager.getUriUser()
						+ mAuthenticationMgr.getAuthenticationInfo().getUserid()
						+ mApiConfigManager.getUriPlaylist()
						+ aParam.getSpecificPlaylistUID()
						+ "/list";
				request = new HttpRequestData(mConverter, URI);
			}

			if (aParam.isShareItem()) {
				// Shared items are requested without a share token
				request.setShareToken(null);
			}

			// Fill up Header
			request.addHttpHeader(mApiConfigManager.getHeaderAcceptName(),
					mApiConfigManager.getHeaderAcceptValueDvext());

			// Access data via IOC name
			if (aParam.getCount().intValue() > 0) {
				// Count and start are sent only when positive; zero or a negative value omits the
				// variable entirely.
				request.addVar(mApiConfigManager.getSearchCount(),
						aParam.getCount());
			}

			// Access data via IOC name
			if (aParam.getStart().intValue() > 0) {
				request.addVar(mApiConfigManager.getSearchStart(),
						aParam.getStart());
			}

			SortInfoDto sortInfoDto = aParam.getSort();
			if (sortInfoDto != null && sortInfoDto.getField() != null) {
				String field = sortInfoDto.getField();
				// The field is treated as a list only when a comma appears after the first
				// character; a leading comma falls through to the single-field branch.
				if (field.indexOf(",") > 0) {
					// Pair each field with its sort type: "field+type,field+type"
					String[] fields = field.split(",");

					// Sort types are matched to fields by position. For example, field "date,name"
					// with types "desc,asc" yields "date+desc,name+asc".
					String[] sortTypes = sortInfoDto.getSortType().split(",");
					StringBuilder queryStringbuilder = new StringBuilder();
					int index = 0;
					for (String fieldName : fields) {
						String sortType = sortTypes[index];
						queryStringbuilder.append(fieldName).append("+")
								.append(sortType).append(",");
						index++;
					}
					// The builder ends with a trailing comma; cutting at the last comma removes
					// it, leaving "date+desc,name+asc".
					String fieldAndSortTypes = queryStringbuilder.toString();
					int lastIndex = fieldAndSortTypes.lastIndexOf(",");
					field = fieldAndSortTypes.substring(0, lastIndex);
					request.addVar(mApiConfigManager.getSearchSort(),
							field);
				} else {
					// A single field is joined with its sort type, so "date" and "desc" give
					// "date+desc".
					request.addVar(mApiConfigManager.getSearchSort(),
							sortInfoDto.getField() + "+"
									+ sortInfoDto.getSortType());
				}
			}

			try {
				HttpResponseData httpResp = mHttpRequest.get(request);

				// 401 and 403 refresh the default account's token and lead to one more attempt with
				// a freshly built request. Any other code besides 200 throws.
				if (httpResp.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN
						|| (httpResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
					// Forbidden: refresh the Access Token forcefully and try again
					((IAuthenticationManagerEx) mAuthenticationMgr)
							.refreshAccessTokenEx("1", true, null);
					retry = true;
					if (retryCounter == 1) {
						throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
								httpResp.getResponseCode());
					}
				} else {
					retry = false;
					int httpResponseCode = httpResp.getResponseCode();

					switch (httpResponseCode) {
					case HttpURLConnection.HTTP_OK:
						// The response stream is parsed first, and the elements are then stamped
						// by updatePlaylist.
						responseData = mXmlPlaylistParserFactory.newXmlPlaylistParser(
								httpResp.getInputStream()).parsePlaylist();
						
						updatePlaylist(responseData, aParam.getSpecificPlaylistUID(), aThumb);
						break;
					default:
						throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE, httpResponseCode);
					}

				}

			} catch (IOException e) {
				// Stream and parse failures are rethrown as ERR_IO and ERR_XML, keeping only the
				// original message.
				throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage());
			} catch (XmlPullParserException e) {
				throw new CloudSDKException(ErrorCode.ERR_XML, e.getMessage());
			}

			if (!retry) {
				break;
			}
		}

		return responseData;
	}
	
	/**
	 * Create a playlist
	 * @param playlistName
	 * @param playlistType
	 * @param aWorkspaceId
	 * @return inner  element  PlaylistDefinition
	 * @throws CloudSDKException
	 */
	public PlaylistDefinition create(String playlistName,
			String playlistType,String[] mediaUidArray,boolean emptyPlaylist, String aWorkspaceId) throws CloudSDKException {
		PlaylistDefinition responseData = null;
		
		// Name and type must be non-empty. The media array may be empty or null only when
		// emptyPlaylist is true; appendRepoPaths then writes no paths for a null array.
		if ((isEmpty(playlistName)) || (isEmpty(playlistType))
				|| (!emptyPlaylist && isEmpty(mediaUidArray))) {
			throw new CloudSDKException(ErrorCode.ERR_ILLEGAL);
		}

		boolean retry = false;
		int retryCounter;

		for (retryCounter = 0; retryCounter < 2; ++retryCounter) {
			IAuthenticationManager mAuthenticationMgr = CloudSDK.getInstance()
					.getAuthenticationManager();

			String url = mApiConfigManager.getDvextAddr()
					+ mApiConfigManager.getUriUser()
					+ mAuthenticationMgr.getAuthenticationInfo().getUserid()
					+ mApiConfigManager.getUriPlaylist();

			// Drop a trailing /
			if (url.charAt(url.length() - 1) == '/') {
				url = url.substring(0, url.length() - 1);
			}
			
			// Step 1: create an anonymous HttpRequestData POST filling in:
			// URL/Headers/Post Body
			final HttpRequestData request = new HttpRequestData(mConverter, url);

			// General Headers
			request.addHttpHeader(mApiConfigManager.getHeaderAcceptName(),
					mApiConfigManager.getHeaderAcceptValueDvext());

			request.addHttpHeader(mApiConfigManager.getHeaderNwb(),
					((IAuthenticationManagerEx) mAuthenticationMgr)
							.getAccessToken(aWorkspaceId));

			// Add header via IOC name
			request.addHttpHeader(mApiConfigManager.getHeaderContentType(),
					new String("application/vnd.bridato.dv-1.0+xml"));

			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			body.append("<playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\">");
			body.append("<name>").append(mConverter.forXML(playlistName)).append("</name>");
			body.append("<type>");
			body.append(playlistType);
			body.append("</type>");
			
			appendRepoPaths(mediaUidArray, body);

			body.append("</playlistDefinition>");

			// Add the post Body into the HTTP
			request.setPostBody(body.toString());

			HttpResponseData httpResp;
			try {
				httpResp = mHttpRequest.post(request);

				if ((httpResp.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
						|| (httpResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
					// Forbidden reauthenticate....
					// Refresh the Access Token forcefully and try again
					((IAuthenticationManagerEx) mAuthenticationMgr)
							.refreshAccessTokenEx(aWorkspaceId, true, null);
					retry = true;
					if (retryCounter == 1) {
						throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
								httpResp.getResponseCode());
					}
				} else {
					retry = false;
					int httpResponseCode = httpResp.getResponseCode();
					switch (httpResponseCode) {
					// Creation expects 201; a 200 here falls to the default branch and throws.
					case HttpURLConnection.HTTP_CREATED:
						PlaylistDefinitions playlistDefinitionsElement = mXmlPlaylistParserFactory
								.newXmlPlaylistParser(httpResp.getInputStream())
								.parsePlaylistDefinitions();
						// Only the first parsed definition is returned; a null parse result leaves
						// the return value null.
						if (playlistDefinitionsElement != null ){
							responseData = playlistDefinitionsElement
									.getPlaylistDefinitions().get(0);
						}
						
						break;

					default:
						throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
								httpResponseCode);
					}
				}

			} catch (IOException e) {
				throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage());
			} catch (XmlPullParserException e) {
				throw new CloudSDKException(ErrorCode.ERR_XML, e.getMessage());
			}

			if (!retry) {
				break;
			}
		}
		return responseData;
	}

	/**
	 * Tolerates a null node. Each element is given the group UID and thumb flag, overwriting
	 * whatever the parser set.
	 */
	private void updatePlaylist(PlaylistNode responseData,
			String uid, boolean thumb) {
		if (responseData != null){
			for (PlaylistElement playlistElement : responseData.getPlaylistElements()) {
				playlistElement.setGroupUid(uid);
				playlistElement.setAlbumThumb(thumb);
			}
		}
	}
	
	/**
	 * Writes one escaped repositoryPath element per entry, in array order. A null array writes
	 * nothing, and so does an empty one. It is protected, so subclasses and the package can call
	 * or override it.
	 */
	protected void appendRepoPaths(String[] aPlaylistMovedContentURIArray,
			StringBuilder builder) {
		// An empty playlist may be created without any paths
		if (aPlaylistMovedContentURIArray == null) {
			return;
		}
		for (String playlistContent : aPlaylistMovedContentURIArray) {
			builder.append("<repositoryPath>");
			builder.append(mConverter.forXML(playlistContent));
			builder.append("</repositoryPath>");
		}
	}
}
