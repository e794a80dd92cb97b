/*
 * Builds deferred share-service requests: each newXxxOperation method returns an LCCOperation
 * whose REST request is built only when run() is called. The constructor sets up one
 * RESTDispatcher, with an XML pull parser and a single accepted media type, plus an HttpUtils, and
 * every operation shares them. At run time each operation builds a resource object against the
 * configured default server URL. It passes false, the caller's userData, a CSRESTCallback wrapping
 * the caller's LCCCallback, the current token and the accept header. Token and user uid are read
 * when the operation runs, not when it is created, so setToken and setUserUid also affect
 * operations created earlier but not yet run.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.cs.Auth;
import com.bridato.lcc.cs.Shares;
import com.bridato.lcc.cs.auth.Refresh;
import com.bridato.lcc.cs.model.CSObject;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.lcc.cs.model.Resources;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.shares.Count;
import com.bridato.lcc.cs.shares.ShareUid;
import com.bridato.lcc.cs.shares.shareuid.Accept;
import com.bridato.lcc.cs.shares.shareuid.Decline;
import com.bridato.lcc.cs.shares.shareuid.Visibility;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CSOperationFactory {

	private static final String TAG = "CSOperationFactory";
	/**
	 * Configuration key read by getDefaultServerURL; every operation builds its URL from this
	 * value.
	 */
	public static final String CS_CONFIG_DEFAULT_SERVER = "defaultServer";
	/**
	 * The one entry serves twice: the whole array is handed to the dispatcher as its accepted
	 * types, and index 0 is sent as the Accept header, so reordering or adding entries changes
	 * what getAcceptHeader returns.
	 */
	private static final String[] ACCEPT_TYPES = new String[] {
			"application/vnd.bridato.cloud.share-1.0+xml"
			};
	/**
	 * Pattern used by getDateString to turn since/until Date arguments into query strings for the
	 * shares list and count requests.
	 */
	private static String DATA_FORMAT_W3C = "yyyy-MM-dd'T'HH:mm:ssZ";
	private Configuration _config;
	private Log _log;
	/**
	 * Package-private and shared by every operation built here; newSharesGetOperation(url, ...)
	 * also calls it directly to issue a plain GET.
	 */
	RESTDispatcher _responseHandler;
	 HttpUtils _httpUtils;
	private DateFormatter _dateFormatter;
	 /**
	  * Read by each operation at run time, so replacing it through setToken changes the token sent
	  * by requests not yet started.
	  */
	 String _token;
	String _userUid;

	/**
	 * _log must be assigned before createRESTDispatcher, because that method copies _log into the
	 * dispatcher; moving the assignment later would hand the dispatcher a null log.
	 */
	public CSOperationFactory(Platform platform, Configuration config, String userUid, String token) {
		_config = config;
		_log = platform.getLog();
		_log.debug(TAG, "CSOperationFactory constructor");
		_responseHandler = createRESTDispatcher(platform);
		_httpUtils = new HttpUtils(platform);
		_dateFormatter = platform.getDateFormatter();
		_token = token;
		_userUid  = userUid;
	}
	
	/**
	 * Takes effect for any operation whose run() has not yet been called, since the token is read
	 * inside createRESTOperation.
	 */
	public void setToken(String token){
		this._token = token;
	}
	
	/**
	 * Only the create and delete operations read _userUid, because their resource paths are scoped
	 * under the user.
	 */
	public void setUserUid(String userUid){
		this._userUid = userUid;
		
	}
	public String getToken(){
		return _token;
	}
	public String getUserUid(){
		return _userUid;
	}

	String getAcceptHeader() {
		return ACCEPT_TYPES[0];
	}

	/**
	 * Wires the dispatcher with a single CSObject mapping for response bodies, the Errors class
	 * for error bodies, the accepted media types and the service XML namespace.
	 */
	private RESTDispatcher createRESTDispatcher(Platform platform) {
		LCCObject[] mappings = {new CSObject()};

		XmlPullParserFactory factory;
		try {
			factory = platform.getXmlPullParserFactory("xml");
		} catch (XmlPullParserException e) {
			// The checked parser exception becomes an unchecked one carrying the same message, so
			// the constructor itself fails and no factory is returned.
			throw new RuntimeException(e.getMessage());
		}
		Log log = _log;
		return new RESTDispatcher(platform.getHttpManager(),
						mappings, new Errors().getClass(), factory, getAcceptedTypes(),
								"http://cloud.share.bridato.com/ns/1.0", log);
	}

    private String[] getAcceptedTypes() {
    	return ACCEPT_TYPES;
    }
	
	/**
	 * The returned operation authenticates against a share with the invite key, secret and pin,
	 * sending the user token as well. The parameters without final are captured as effectively
	 * final by the anonymous class.
	 */
	public LCCOperation newSharesAuthOperation(String shareUid, String inviteKey, String inviteSecret, String pin,
			final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {

			@Override
			public RESTOperation createRESTOperation() {
				return new Auth(_responseHandler, _httpUtils,
						getDefaultServerURL(), null, null).authenticate(false, userData,
						new CSRESTCallback(callback), _token, shareUid,
								inviteKey, inviteSecret, pin,
						getAcceptHeader());
			}
		};
	}
	/**
	 * Refreshes a share token: both the factory's token and the given shareToken travel with the
	 * request.
	 */
	public LCCOperation newSharesAuthRefreshOperation(final String shareToken, final Object userData,
			 final LCCCallback callback) {
		return new CSLCCOperation(callback) {

			@Override
			public RESTOperation createRESTOperation() {
				return new Refresh(_responseHandler, _httpUtils,
						getDefaultServerURL(), null, null).refresh(false, userData,
						new CSRESTCallback(callback), _token, shareToken,
						getAcceptHeader());
			}
		};
	}
	/**
	 * The signature takes until before since, but getShares receives since first and then until,
	 * so callers must follow the signature order. Null dates and a null count become null strings
	 * through getDateString and getIntegerString.
	 */
	public LCCOperation newSharesGetOperation(String filter, String direction,
			Date until, Date since, String cursor, final Integer count,
			final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new Shares(_responseHandler, _httpUtils,
						getDefaultServerURL(), null, null).getShares(false, userData,
						new CSRESTCallback(callback), _token, cursor, filter, direction,
                        getDateString(since), getDateString(until), 
                        getIntegerString(count), null, getAcceptHeader());
			}
		};
	}
	

	/**
	 * Fetches one share by uid. The null argument before the accept header fills an optional slot
	 * in ShareUid.getShare that this factory never uses.
	 */
	public LCCOperation newShareGetOperation(final String shareUid,
			final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			public RESTOperation createRESTOperation() {
				return new ShareUid(_responseHandler, _httpUtils,
						getDefaultServerURL(), null, null, shareUid)
						.getShare(false, userData, new CSRESTCallback(callback),_token, null,
								getAcceptHeader());
			}
		};
	}
	
		
	/**
	 * Overload that GETs an arbitrary URL through the dispatcher instead of a generated resource
	 * class, for example a link taken from an earlier response. getToken() returns the same _token
	 * field the other operations read.
	 */
	public LCCOperation newSharesGetOperation(final String url, final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return _responseHandler.get(false, null, url, null, getAcceptHeader(), getToken(),
						userData, new CSRESTCallback(callback));
			}
		};
	}
	
	/**
	 * Creates a share under the current user's path, so _userUid must be set before run() is
	 * called.
	 */
	public LCCOperation newShareCreateOperation(Share share,
			final Object userData,final LCCCallback callback) {

		// Copies the parameter into a final local so the anonymous class can capture it.
		final Share fshare = share;

		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.user.useruid.Shares(
						_responseHandler, _httpUtils, CSOperationFactory.this
								.getDefaultServerURL(), null, null, _userUid)
						.createShare(false, userData, new CSRESTCallback(callback),
								_token, fshare,
								getAcceptHeader());
			}

		};
	}

	
	/**
	 * Deletion goes through the user-scoped share path and so depends on _userUid, unlike
	 * newShareGetOperation, which addresses the share by uid alone.
	 */
	public LCCOperation newShareDeleteOperation(final String shareUid,
			final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.user.useruid.shares.ShareUid(_responseHandler, 
						_httpUtils, getDefaultServerURL(), null, null, _userUid, shareUid).
					deleteShare(false, userData, new CSRESTCallback(callback), _token, getAcceptHeader());
			}
		};
	}
	/**
	 * Unlike newSharesGetOperation, since precedes until both here and in the getCount call, so
	 * the two methods take their dates in opposite orders.
	 */
	public LCCOperation newSharesCountGetOperation(String filter,
			String direction, Date since, Date until, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new Count(_responseHandler, _httpUtils,
						getDefaultServerURL(), null, null).getCount(false, userData,
						new CSRESTCallback(callback), _token, filter,
						direction, getDateString(since), getDateString(until),
						null, getAcceptHeader());
			}
		};
	}	
	/**
	 * Adds the given Members body to the share identified by shareUid.
	 */
	public LCCOperation newShareMembersAddOperation(final String shareUid,
			final Members members, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Members(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							addMembers(false, userData, new CSRESTCallback(callback), _token, members,getAcceptHeader());
			}
		};
	}
	/**
	 * Here count is already a String and is passed as is, unlike the Integer count of
	 * newSharesGetOperation, which goes through getIntegerString.
	 */
	public LCCOperation newShareMembersGetOperation(final String shareUid,
			final String cursor, final String count, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Members(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							getMembers(false, userData, new CSRESTCallback(callback), _token, cursor, count, null,getAcceptHeader());
			}
		};
	}
	/**
	 * Removes members by their uids from the share; the array is passed to removeMembers as given.
	 */
	public LCCOperation newShareMembersRemoveOperation(final String shareUid,
			final String[] membersUid, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Members(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							removeMembers(false, userData, new CSRESTCallback(callback), _token, membersUid,getAcceptHeader());
			}
		};
	}
	/**
	 * Adds the given Resources body to the share.
	 */
	public LCCOperation newShareResourcesAddOperation(final String shareUid,
			final Resources resources, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Resources(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							addResources(false, userData, new CSRESTCallback(callback), _token, resources,getAcceptHeader());
			}
		};
	}
	
	/**
	 * Lists a share's resources, optionally narrowed by type and subType. cursor and count are
	 * forwarded as strings.
	 */
	public LCCOperation newShareResourcesGetOperation(final String shareUid,
			final String cursor, final String type, final String subType,
			final String count, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Resources(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							getResources(false, userData, new CSRESTCallback(callback), _token,
									cursor, type, subType, count,null,getAcceptHeader());
			}
		};
	}
	/**
	 * Removes resources by uid from the share.
	 */
	public LCCOperation newShareResourcesRemoveOperation(final String shareUid,
			final String[] resourceUid, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Resources(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							removeResources(false, userData, new CSRESTCallback(callback), _token, resourceUid,getAcceptHeader());
			}
		};
	}
	/**
	 * Sends the visibility value as a string to the share's visibility resource.
	 */
	public LCCOperation newShareVisibilityUpdateOperation(final String shareUid,
			final String visibility, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new Visibility(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							updateVisibility(false, userData, new CSRESTCallback(callback), _token, visibility,getAcceptHeader());
			}
		};
	}	
	/**
	 * Posts the given Notification to the share's notifications resource.
	 */
	public LCCOperation newShareNotificationSendOperation(final String shareUid,
			final Notification notification, final Object userData,
			final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Notifications(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							sendNotification(false, userData, new CSRESTCallback(callback), _token, notification, getAcceptHeader());
			}
		};
	}
	/**
	 * Asks the service to send a pin for the invite key. The null fills an optional slot of
	 * sendPin.
	 */
	public LCCOperation newSharePinSendOperation(final String inviteKey, 
			final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.invite.invitekey.pin.Send(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, inviteKey)
						.sendPin(false, userData, new CSRESTCallback(callback),_token, null, getAcceptHeader());
			}
		};
	}	
	/**
	 * Submits the pin for verification against the invite key.
	 */
	public LCCOperation newSharePinVerifyOperation(final String inviteKey, 
			final String pin, final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.invite.invitekey.pin.Verify(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, inviteKey)
						.verifyPin(false, userData, new CSRESTCallback(callback),_token, pin, getAcceptHeader());
			}
		};
	}
	/**
	 * Reads the share an invite key points to.
	 */
	public LCCOperation newShareInviteGetOperation(final String inviteKey, 
			final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.invite.invitekey.Share(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, inviteKey)
						.getInvite(false, userData, new CSRESTCallback(callback),_token, null,getAcceptHeader());
			}
		};
	}
	/**
	 * Accept, decline and leave differ only in the resource class and the method called; each
	 * takes just the share uid.
	 */
	public LCCOperation newShareAcceptOperation(final String shareUid, final Object userData,final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new Accept(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							accept(false, userData, new CSRESTCallback(callback), _token, getAcceptHeader());
			}
		};
	}
	public LCCOperation newShareDeclineOperation(final String shareUid, final Object userData,final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new Decline(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							decline(false, userData, new CSRESTCallback(callback), _token,getAcceptHeader());
			}
		};
	}
	public LCCOperation newShareLeaveOperation(final String shareUid, final Object userData,final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.Leave(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							leave(false, userData, new CSRESTCallback(callback), _token, getAcceptHeader());
			}
		};
	}
	/**
	 * Enterprise admin listing, addressed by tenant, org and admin uid. Here since, until and
	 * count arrive as strings and skip getDateString, so callers supply them already formatted.
	 */
	public LCCOperation newShareAdminGetOperation(final String tenantId, final String orgId, final String adminUid,
			final String cursor, final String ownerUid, final String sharerUid, final String timeline, final String order,
			final String since, final String until, final String count, final Object userData, final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid.Shares(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, tenantId, orgId, adminUid).
							getShares(false, userData, new CSRESTCallback(callback), _token,
									cursor, ownerUid, sharerUid, timeline, order, since, until, count, null, getAcceptHeader());
			}
		};
	}
	/**
	 * View and unview share the View resource class and differ only in the method called.
	 */
	public LCCOperation newShareViewOperation(final String shareUid, final Object userData,final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.View(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
							view(false, userData, new CSRESTCallback(callback), _token,getAcceptHeader());
			}
		};
	}
	public LCCOperation newShareUnviewOperation(final String shareUid, final Object userData,final LCCCallback callback) {
		return new CSLCCOperation(callback) {
			@Override
			public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.cs.shares.shareuid.View(_responseHandler,
						_httpUtils, getDefaultServerURL(), null, null, shareUid).
				unview(false, userData, new CSRESTCallback(callback), _token, getAcceptHeader());
			}
		};
	}

	/**
	 * Reads the configuration on every call, so a server change in Configuration reaches
	 * operations that have not yet run.
	 */
	final String getDefaultServerURL() {
		return _config.getValue(CS_CONFIG_DEFAULT_SERVER);
	}

	/**
	 * Keeps null as null, so an absent count stays absent. For example, 25 becomes "25".
	 */
	final String getIntegerString(Integer value) {
        return value != null ? value.toString() : null;
    }   
	
	/**
	 * A null date yields null through safeDateFormat; any other date is formatted with
	 * DATA_FORMAT_W3C by the platform formatter.
	 */
	final String getDateString(Date date) {
        return safeDateFormat(date, DATA_FORMAT_W3C);
    }

	private String safeDateFormat(Date date, String format) {
        return (date != null) ? _dateFormatter.format(date, format) : null;
    }

	/* Builds the REST operation when run and reports any failure to the callback. */
	abstract class CSLCCOperation implements LCCOperation
	{

	    /**
	     * Called once per run(), so the resource object and request are built fresh each time the
	     * operation runs.
	     */
	    protected abstract RESTOperation createRESTOperation();

	    
	    private LCCCallback _callback;
	    /**
	     * Stays null until run() has built the request, so cancel() before run() does nothing.
	     */
	    RESTOperation _restOperation;

	    public CSLCCOperation(LCCCallback callback)
	    {
	        _callback = callback;
	    }

	    @Override
	    public void run()
	    {
	        try
	        {
	            // Building and running happen inside the same try, so an exception from
	            // constructing the resource object (for example a bad URL) is reported through
	            // onFailure just like one from running it.
	            _restOperation = createRESTOperation();
	            _restOperation.run();
	        }
	        catch(Exception e)
	        {
	            // The exception goes to the caller as thrown, without passing through
	            // ThrowableMapper the way failures reported by CSRESTCallback do.
	            _callback.onFailure(e);
	        }
	    }

	    /**
	     * Forwards to the REST operation only when one has been built.
	     */
	    public void cancel()
	    {
	        if(_restOperation != null)
	            _restOperation.cancel();
	    }
	}

	/**
	 * Adapts dispatcher callbacks to the caller's LCCCallback; each operation creates a new
	 * instance around the same callback.
	 */
	class CSRESTCallback implements RESTCallback
	{

	    protected LCCCallback _callback;

	    public CSRESTCallback(LCCCallback callback)
	    {
	        _callback = callback;
	    }

		/**
		 * Wraps the raw REST response in an LCCResponse before handing it on.
		 */
		public void onSuccess(RESTResponse restResponse)   {
	        _callback.onSuccess(new LCCResponse(restResponse));
		}

		/**
		 * REST-layer failures pass through ThrowableMapper, so an HTTP error reaches the caller as
		 * an LCCException with its status; progress is forwarded unchanged.
		 */
		public void onFailure(Throwable throwable)
	    {
	        _callback.onFailure(ThrowableMapper.map(throwable));
	    }

		public void onProgress(long current, long total)
	    {
	        _callback.onProgress(current, total);
	    }

	}
}
