/*
 * Builds deferred request operations for a remote repository, folder, file, search, snapshot,
 * trash, sync and user-profile service, all sharing one REST dispatcher created in the
 * constructor. Each factory method returns an anonymous DVLCCOperation; no request is built or
 * sent until its run() is called, which then calls createRESTOperation to construct a resource
 * object from the dispatcher, HttpUtils, the configured default server URL and the stored user
 * uid, and issues a get, post or delete with the token and Accept header. Results flow back
 * through DVRESTCallback, which wraps responses in LCCResponse and maps failures, or through
 * DVRESTDeleteCallback, which also accepts 2xx statuses delivered as exceptions. The stored token
 * and user uid are read when run() builds the request, so setter changes reach every operation
 * that has not yet run.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.http.Hex;
import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.DVObject;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.dv.model.Folder;
import com.bridato.lcc.dv.model.Repository;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * DVOperationFactory is a class capable of creating DV requests.
 */
public class DVOperationFactory {
	/**
	 * Log tag passed to the Log instance, used by the constructor's debug message.
	 */
	private static final String TAG = "DVOperationFactory";

	/**
	 * Configuration key whose value getDefaultServerURL returns as the base URL for every request
	 * built here.
	 */
	public static final String DV_CONFIG_DEFAULT_SERVER = "defaultServer"; //$NON-NLS-1$
	public static final String DV_CONFIG_BUFFER_SIZE = "bufferSize"; //$NON-NLS-1$
	public static final String DV_CONFIG_USES_JSON = "useJSON"; //$NON-NLS-1$

	/**
	 * Source of the log, the XML pull parser factory, the HTTP manager, file streams and message
	 * digests used below.
	 */
	Platform _platform;
    /**
     * Created once in the constructor and shared by every resource object built in any
     * createRESTOperation, so all operations use the same parser factory, model mappers and Accept
     * header.
     */
    RESTDispatcher _ksoapDispatcher;
	private Configuration _config;
	private XmlPullParserFactory _xmlPullParserFactory;

	/**
	 * Read from inside each anonymous operation at run time rather than captured at creation, so a
	 * setToken call before run() changes the token that request sends; methods that take their own
	 * token parameter ignore this field.
	 */
	String _token;
	/**
	 * Inserted into every resource constructor below; like _token, it is read when the request is
	 * built, not when the operation object is created.
	 */
	String _userUid;
	/**
	 * Fixed for the life of the factory; the dispatcher is given it once and every request passes
	 * it again as the last argument.
	 */
	final private String _acceptHeader;
	private Log _log;
	/**
	 * Shared helper handed to every resource object alongside the dispatcher.
	 */
	HttpUtils _httpUtils;

	/**
	 * @param platform
	 * @param config
	 * @param userUid
	 * @param token
	 * @param acceptHeader Accept header value; a default is used when null.
	 */
	public DVOperationFactory(Platform platform, Configuration config,
			String userUid, String token, String acceptHeader) {
		// Assignment order matters: _log must be set before the debug call and before
		// createKSoapDispatcher, and _acceptHeader must be set before createKSoapDispatcher
		// because that method reads getAcceptHeader() to configure the dispatcher.
		_platform = platform;
		_config = config;
		_log = platform.getLog();
		// A null argument selects the built-in media type, so getAcceptHeader() never returns
		// null.
		_acceptHeader = (acceptHeader != null) ? acceptHeader : "application/vnd.bridato.dv-1.14+xml"; // default

		_log.debug(TAG, "DVOperationFactory constructor"); //$NON-NLS-1$
		// A parser-factory failure aborts construction with a RuntimeException built from the
		// original exception's message alone.
		try {
			_xmlPullParserFactory = _platform
					.getXmlPullParserFactory("xml");
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e.getMessage());
		}
		_ksoapDispatcher = createKSoapDispatcher(platform.getHttpManager(), _xmlPullParserFactory, config, _log);
		_httpUtils = new HttpUtils(platform);

		// Token and uid are stored last; nothing earlier in the constructor reads them, and
		// neither is checked for null.
		_token = token;
		_userUid = userUid;
	}

    /**
     * Delegates with a null Accept header, so the default media type chosen in the main
     * constructor applies.
     */
    public DVOperationFactory(Platform platform, Configuration config,
        String userUid, String token) {
        this(platform, config, userUid, token, null);
    }

	public Platform getPlatform() {
		return _platform;
	}

	public Configuration getConfiguration() {
		return _config;
	}

    /**
     * Affects every operation whose run() has not yet started, including ones already returned by
     * the factory methods.
     */
    public void setToken(String token) {
        _token = token;
    }

    /**
     * Like setToken, the new uid is used by any operation whose request has not yet been built.
     */
    public void setUserUid(String userUid) {
        _userUid = userUid;
    }

    public String getToken() {
        return _token;
    }

    public String getUserUid() {
        return _userUid;
    }

    /**
     * Also read from inside createKSoapDispatcher during construction, which is why the field is
     * assigned before that call.
     */
    protected String getAcceptHeader() {
		return _acceptHeader;
	}

    /**
     * Switches the shared parser factory to namespace-aware parsing, then builds a dispatcher that
     * maps response bodies through a DVObject model mapper, maps error bodies to the Errors class,
     * advertises a single Accept value and uses the given namespace URI.
     */
    private RESTDispatcher createKSoapDispatcher(HttpManager httpManager,
        XmlPullParserFactory ppfactory, Configuration config, Log log) {
		ppfactory.setNamespaceAware(true);
		LCCObject[] modelMappers = new LCCObject[] { new DVObject() };
		// Equivalent to Errors.class; a throwaway instance is created only to obtain the Class
		// object.
		Class<?> errorsClass = new Errors().getClass();
		return new RESTDispatcher(httpManager, modelMappers, errorsClass,
				ppfactory, new String[] { getAcceptHeader() },
				"http://dv.bridato.com/ns/1.0", _log);
	}

    /**
     * Lists the user's repositories with a get on the user-level repository resource; the leading
     * boolean is false here and in every request below except newFilesGetOperation, which passes
     * true.
     */
    public LCCOperation newRepositoryListOperation(final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.Repository(_ksoapDispatcher,
						_httpUtils, getDefaultServerURL(), null, null, _userUid).get(
						false,
						opaque,
						new DVRESTCallback(callback),
						_token, (String) null, getAcceptHeader());
			}
		};
	}

    /**
     * Posts a new repository with a name and an optional quota string; the three-argument overload
     * passes a null quota.
     */
    public LCCOperation newRepositoryCreateOperation(
        final String repositoryName,
        final String quotaSize,
        final Object opaque,
        final LCCCallback callback) {
        return new DVLCCOperation(callback) {
            @Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.Repository(_ksoapDispatcher,
                    _httpUtils, getDefaultServerURL(), null, null, _userUid)
                    .post(
                        false, opaque, new DVRESTCallback(callback), _token,
                        repositoryName, quotaSize, getAcceptHeader());
            }
        };
    }

    /**
     * Same creation request, but the body comes from a Repository model object instead of separate
     * strings.
     */
    public LCCOperation newRepositoryCreateOperation(final Repository repository,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.Repository(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, _userUid).post(false,opaque,
					new DVRESTCallback(callback), _token, repository, getAcceptHeader());
			}
		};
	}

    /**
     * Convenience overload that forwards to the four-argument version with quotaSize null.
     */
    public LCCOperation newRepositoryCreateOperation(final String repositoryName,
        final Object opaque, final LCCCallback callback) {
        return newRepositoryCreateOperation(repositoryName, null, opaque,
            callback);
    }

	/**
	 * Fetches one repository: unlike the list call, the repository-level resource takes
	 * repositoryName in its constructor as well as the user uid.
	 */
	public LCCOperation newRepositoryGetOperation(final String repositoryName,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.Repository(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid)
                    .get(false, opaque, new DVRESTCallback(callback), _token, null, getAcceptHeader());
			}
		};
	}

    /**
     * Renames a repository by posting newRepositoryName to the resource addressed by
     * currentRepositoryName.
     */
    public LCCOperation newRepositoryUpdateOperation(
        final String currentRepositoryName,
        final String newRepositoryName,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {

			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.Repository(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, currentRepositoryName, _userUid)
					.post(false,opaque,
                    new DVRESTCallback(callback), _token,
                    newRepositoryName, getAcceptHeader());
			}
		};
	}

    /**
     * Uses DVRESTDeleteCallback, so a 2xx status surfaced as a RESTException is reported to the
     * caller as success.
     */
    public LCCOperation newRepositoryDeleteOperation(final String repositoryName,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {

			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.Repository(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid).delete(false,opaque,
					new DVRESTDeleteCallback(callback), _token, getAcceptHeader());
			}
		};
	}

	/**
	 * Creates a folder from explicit parent and new-folder URIs inside the named repository; the
	 * null argument after them is passed through unchanged.
	 */
	public LCCOperation newFolderCreateOperation(final String repositoryName, final String parentFolderURI, final String newFolderURI, final Object opaque, final LCCCallback callback) {

		return new DVLCCOperation(callback) {

			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid).post(false,opaque,
					new DVRESTCallback(callback), _token, newFolderURI, parentFolderURI, (String)null, getAcceptHeader());
			}
		};
	}

    /**
     * Folder creation from a Folder model object; the parent is not passed separately here.
     */
    public LCCOperation newFolderCreateOperation(final String repositoryName,
        final Folder folder, final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid)
					.post(false,opaque,
						new DVRESTCallback(callback), _token, folder, (String)null, getAcceptHeader());
			}
		};
	}


    /**
     * Reads a folder listing with optional paging and filtering; each Boolean and Integer is
     * turned into a string by getBooleanString and getIntegerString, and a null stays null, for
     * example startPosition 0 becomes "0" while a null endPosition stays null.
     */
    public LCCOperation newFolderGetOperation(final String repositoryName,
        final String folderPath, final String baseline,
        final Boolean includeDeleted, final String sort, final Integer startPosition,
        final Integer endPosition, final String filter,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, repositoryName, _userUid).get(false, opaque,
                    new DVRESTCallback(callback), _token, folderPath, baseline,
                    getBooleanString(includeDeleted), sort,
                    getIntegerString(startPosition),
                    getIntegerString(endPosition), filter, null, getAcceptHeader());
			}
		};
	}

    /**
     * Addresses the folder by URI rather than repository and path, and uses the token argument
     * instead of the stored _token for this request only.
     */
    public LCCOperation newFolderGetOperation(final String token,
        final String folderURI, final Boolean includeRelation,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.Folder(_ksoapDispatcher,
                    _httpUtils, getDefaultServerURL(), null, null, _userUid)
                    .get(false, opaque, new DVRESTCallback(callback), token,
                        folderURI, getBooleanString(includeRelation), null,
                    getAcceptHeader());
			}
		};
	}

    /**
     * Deletes several folders in one request; permanent follows the same null-to-null conversion,
     * and 2xx exceptions count as success through DVRESTDeleteCallback.
     */
    public LCCOperation newFolderDeleteOperation(final String repositoryName,
        final String[] folderURIs, final Boolean permanent, final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid)
					.delete(false,opaque,
                    new DVRESTDeleteCallback(callback), _token, folderURIs,
					getBooleanString(permanent), getAcceptHeader());
			}
		};
	}

    /**
     * Queries folders across several repository paths on the user-level folder resource, with the
     * same optional sort, paging and filter conversions as the single-repository folder get.
     */
    public LCCOperation newRepositoryFolderGetOperation(final String[] repositoryPaths, final Boolean includeType, final String sort, final Integer startPosition, final Integer endPosition, final String filter, final Object opaque, final LCCCallback callback) {
        return new DVLCCOperation(callback) {
            @Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.Folder(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, _userUid).get(false,opaque,
                        new DVRESTCallback(callback), _token, repositoryPaths, getBooleanString(includeType), sort, getIntegerString(startPosition), getIntegerString(endPosition), filter, null, getAcceptHeader());
            }
        };
    }

    /**
     * Lists a folder by URI using the supplied token rather than the stored one; recursive,
     * startPosition and endPosition pass through the null-preserving converters.
     */
    public LCCOperation newFolderListOperation(final String token,
        final String folderURI, final Boolean recursive, final String sort,
        final Integer startPosition, final Integer endPosition,
        final String filter, final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.folder.List(_ksoapDispatcher,
                    _httpUtils, getDefaultServerURL(), null, null, _userUid)
                    .get(false, opaque, new DVRESTCallback(callback), token,
                        folderURI, getBooleanString(recursive), sort,
                        getIntegerString(startPosition),
                        getIntegerString(endPosition), filter, null, getAcceptHeader());
			}
		};
	}

    /**
     * Fetches one or more files by path and normalizes a single-file reply so that callers can
     * receive a Files container; this is the only request here whose leading boolean argument is
     * true.
     */
    public LCCOperation newFilesGetOperation(final String repositoryName,
        final String[] filePaths, final String baseline,
        final Boolean includeDeleted, final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				// The anonymous subclass overrides only onSuccess, so failures still go through
				// ThrowableMapper and progress is still forwarded by DVRESTCallback.
				return new com.bridato.lcc.dv.user.useruid.repository.repository.File(_ksoapDispatcher, _httpUtils, getDefaultServerURL(),  null, null, repositoryName, _userUid).get(true, opaque, new DVRESTCallback(callback){
					@Override
					public void onSuccess(RESTResponse restResponse) {
						// When the parsed body is a single File, it is stored under the "file"
						// property of a new Files object and the LCCResponse is rebuilt from the
						// status code and headers with a null fourth argument; any other body,
						// such as an existing Files object, is wrapped directly.
						if (restResponse.getObject() instanceof com.bridato.lcc.dv.model.File)
                        {
                            Files files =
                                new Files();
                            files.setProperty(
                                "file", restResponse.getObject());
                            _callback.onSuccess(
                                new LCCResponse(restResponse.getStatusCode(),
                                    restResponse.getHeaders(),
                                    files, null));
                        }
                        else
                        {
                            _callback.onSuccess(
                                new LCCResponse(restResponse));
                        }
                    }
                }, _token, filePaths, getBooleanString(includeDeleted), baseline, null, getAcceptHeader());
			}
		};
	}

    /**
     * Single-file lookup by URI with a caller-supplied token; its success handler applies the same
     * File-to-Files wrapping as newFilesGetOperation.
     */
    public LCCOperation newFileGetOperation(final String token,
        final String fileURI, final Boolean includeRelation,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.File(_ksoapDispatcher,
                    _httpUtils, getDefaultServerURL(), null, null, _userUid)
                    .get(false, opaque, new DVRESTCallback(callback) {
                        @Override
                        public void onSuccess(RESTResponse restResponse)
                        {
                            if (restResponse.getObject()
								instanceof com.bridato.lcc.dv.model.File)
                            {
                                Files files =
                                new Files();
                                files.setProperty(
                                    "file", restResponse.getObject());
                                _callback
                                    .onSuccess(new LCCResponse(
                                        restResponse.getStatusCode(),
                                        restResponse.getHeaders(),
                                        files, null));
                            }
                            else
                            {
                                _callback.onSuccess(
                                    new LCCResponse(restResponse));
                            }
                        }
                    }, token, fileURI, getBooleanString(includeRelation), null,
                    		getAcceptHeader());
			}
		};
	}

    /**
     * Posts a Files model to create files in the named repository; baselines, versions and verify
     * are passed as given strings with no conversion, and the argument after files is null.
     */
    public LCCOperation newFilesCreateOperation(final String repositoryName,
        final Files files, final String baselines, final String versions,
        final String verify, final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.File(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid).post(false,opaque,
					new DVRESTCallback(callback), _token, files, null, baselines, versions, verify, getAcceptHeader());
			}
		};
	}

    /**
     * Deletes several files by URI; permanent is converted null-preservingly and 2xx exceptions
     * are treated as success.
     */
    public LCCOperation newFileDeleteOperation(final String repositoryName,
        final String[] fileURIs, final Boolean permanent, final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.File(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid).delete(false,opaque,
                    new DVRESTDeleteCallback(callback), _token, fileURIs,
					getBooleanString(permanent), getAcceptHeader());
			}
		};
	}

    /**
     * Runs a search across the user's repositories; startPosition and endPosition are stringified
     * only when non-null, for example 10 and 19 become "10" and "19".
     */
    public LCCOperation newSearchOperation(final String query, final String sort,
        final Integer startPosition, final Integer endPosition,
        final String[] repositoriesPaths, final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.Search(_ksoapDispatcher, _httpUtils, getDefaultServerURL(),  null, null, _userUid).get(false, opaque, new DVRESTCallback(callback), _token, query, sort, getIntegerString(startPosition), getIntegerString(endPosition), repositoriesPaths, null, getAcceptHeader());
			}
		};
	}

	/**
	 * Builds a faceted summary request; which resource is used is decided inside
	 * createRESTOperation at run time, based on whether repositoryPath is set.
	 */
	public LCCOperation newSearchSummaryOperation(final String field,
			final String filter, final String sort, final Integer startPosition,
            final Integer endPosition, final String repositoryPath,
            final Boolean singleRepositoryUsage, final String startDate,
            final String endDate, final String gap,
            final String[] repositoriesPaths, final Object opaque,
            final LCCCallback callback) {
		return new DVLCCOperation(callback) {			
			@Override
            public RESTOperation createRESTOperation() {
                // One callback instance is built before the branch and handed to whichever
                // resource is chosen.
                DVRESTCallback restCallback = new DVRESTCallback(
                    callback);
				// With repositoryPath null the user-level Summary is used and repositoriesPaths is
				// sent; with a path such as "photos" the repository-level Summary is addressed by
				// that path and repositoriesPaths is not passed at all.
				if (repositoryPath == null)
                {
                    return new com.bridato.lcc.dv.user.useruid.Summary(_ksoapDispatcher, _httpUtils, getDefaultServerURL(), null, null, _userUid)
				.get(false, opaque, restCallback, _token, field, filter, getBooleanString(singleRepositoryUsage), startDate, endDate, gap, sort,
						getIntegerString(startPosition), getIntegerString(endPosition), repositoriesPaths, null, getAcceptHeader());
				}
                else
                {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.Summary(_ksoapDispatcher, _httpUtils, getDefaultServerURL(), null, null, repositoryPath, _userUid)
				.get(false, opaque, restCallback, _token, field, filter, getBooleanString(singleRepositoryUsage), startDate, endDate, gap, sort,
						getIntegerString(startPosition), getIntegerString(endPosition), null, getAcceptHeader());				
				}
			}
		};
	}
	
    /**
     * Short form that forwards with filter, singleRepositoryUsage, startDate, endDate and gap all
     * null.
     */
    public LCCOperation newSearchSummaryOperation(String field, String sort,
        Integer startPosition, Integer endPosition,
        final String repositoryPath, String[] repositoriesPaths,
        final Object opaque, final LCCCallback callback) {
		return newSearchSummaryOperation(field, null, sort, startPosition, endPosition, repositoryPath, null, null, null, null, repositoriesPaths, opaque, callback);
	}

    /**
     * Reads the user's usage figures with a plain get on the user-level usage resource.
     */
    public LCCOperation newUsageGetOperation(final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.Usage(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, _userUid)
					.get(false,opaque,
					new DVRESTCallback(callback), _token, null, getAcceptHeader());
			}
		};
	}

	/**
	 * Reads the user record on the UserUid resource, the same resource newUpdateOperation posts
	 * to.
	 */
	public LCCOperation newProfileGetOperation(final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.UserUid(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, _userUid).get(false,opaque,
					new DVRESTCallback(callback), _token, null, getAcceptHeader());
			}
		};
	}

    /**
     * Posts profile changes; each field, including the password, is forwarded as given, nulls
     * included, followed by a null argument and the Accept header.
     */
    public LCCOperation newUpdateOperation(final String firstName,
        final String lastName, final String password, final String email,
        final String alternateEmail, final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.UserUid(_ksoapDispatcher,
                    _httpUtils, getDefaultServerURL(), null, null, _userUid)
                    .post(false, opaque, new DVRESTCallback(callback), _token,
                        firstName, lastName, password, email, alternateEmail,
                        null, getAcceptHeader());
			}
		};
	}

    /**
     * Creates a snapshot in the named repository from a description and the listed file paths.
     */
    public LCCOperation newSnapshotCreateOperation(final String repositoryName,
        final String description, final String[] filePaths,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.repository.repository.Snapshot(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, repositoryName, _userUid).post(false, opaque,
                    new DVRESTCallback(callback), _token, description,
                    filePaths, getAcceptHeader());
			}
		};
	}

    /**
     * Deletes the snapshot addressed by id within the repository, with 2xx exceptions reported as
     * success.
     */
    public LCCOperation newSnapshotDeleteOperation(final String repositoryName,
        final String id, final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.snapshot.SnapshotUid(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, repositoryName, id, _userUid).delete(false,opaque,
					new DVRESTDeleteCallback(callback), _token, getAcceptHeader());
			}
		};
	}

	/**
	 * Lists the snapshots of one repository.
	 */
	public LCCOperation newSnapshotListOperation(final String repositoryName, final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.user.useruid.repository.repository.Snapshot(_ksoapDispatcher, _httpUtils, getDefaultServerURL(), null, null, repositoryName, _userUid)
				.get(false, opaque, new DVRESTCallback(callback), _token, null, getAcceptHeader());
			}
		};
	}

    /**
     * Fetches a single snapshot; snapshotIdPath fills the same constructor slot that
     * newSnapshotDeleteOperation fills with id.
     */
    public LCCOperation newSnapshotGetOperation(final String repositoryName,
        final String snapshotIdPath, final Object opaque,
        final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.repository.repository.snapshot.SnapshotUid(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, repositoryName, snapshotIdPath, _userUid).get(false,
                    opaque, new DVRESTCallback(callback), _token, null, getAcceptHeader());
			}
		};
	}

    /**
     * Reads trash contents across the given repositories; includeRelation and the paging integers
     * go through the null-preserving converters.
     */
    public LCCOperation newTrashCanGetOperation(final String[] repositories,
        final String sort, final Integer startPosition,
        final Integer endPosition, final String filter,
        final Boolean includeRelation, final Object opaque,
        final LCCCallback callback) {
        return new DVLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.Trash(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, _userUid).get(false, opaque, new DVRESTCallback(callback),
                        _token, repositories, sort,
                    getIntegerString(startPosition),
                    getIntegerString(endPosition), filter, getBooleanString(includeRelation),
                    null, getAcceptHeader());
			}
		};
	}

    /**
     * Empties the trash of one repository through a delete, using the delete callback's 2xx
     * handling.
     */
    public LCCOperation newTrashCanDeleteOperation(final String repositoryName,
        final Object opaque, final LCCCallback callback) {
        return new DVLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.repository.repository.Trash(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, repositoryName, _userUid).delete(false, opaque,
                    new DVRESTDeleteCallback(callback), _token,
                    getAcceptHeader());
			}
		};
	}

    /**
     * Requests changes for a repository relative to the caller's clientRepositoryVersion string,
     * with the following two arguments null.
     */
    public LCCOperation newChangesGetOperation(final String repositoryName,
        final String clientRepositoryVersion, final Object opaque,
        final LCCCallback callback) {
        return new DVLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.repository.repository.Changes(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, repositoryName, _userUid).get(false, opaque,
                    new DVRESTCallback(callback), _token, clientRepositoryVersion,
                    (String)null, null, getAcceptHeader());
            }
        };
    }

    /**
     * Requests a full synchronization listing for one repository.
     */
    public LCCOperation newFullSyncGetOperation(final String repositoryName,
        final Object opaque, final LCCCallback callback) {
        return new DVLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.user.useruid.repository.repository.Fullsync(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, repositoryName, _userUid).get(false, opaque,
                    new DVRESTCallback(callback), _token, null, 
                    getAcceptHeader());
            }
        };
    }
    
	/**
	 * Posts a named system attribute value for the given URIs; filesForce is a primitive, so
	 * String.valueOf always yields "true" or "false" and never null.
	 */
	public LCCOperation newRepositorySysAttrCreateOperation(final String name,
            final String value, final String[] uri, final boolean filesForce, final Object opaque,
            final LCCCallback callback) {
						
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				return new com.bridato.lcc.dv.repository.Sysattr(_ksoapDispatcher,_httpUtils, getDefaultServerURL(), null, null, _userUid).post(false, opaque,
					new DVRESTCallback(callback), _token, name, value, uri, String.valueOf(filesForce), getAcceptHeader());
			}
		};
	}
	
    /**
     * Removes a named system attribute from the given URIs, again always sending filesForce as
     * "true" or "false"; this delete uses the plain DVRESTCallback.
     */
    public LCCOperation newRepositorySysAttrDeleteOperation(final String name,
        final String[] uri, final boolean filesForce, final Object opaque,
        final LCCCallback callback) {
						
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
                return new com.bridato.lcc.dv.repository.Sysattr(
                    _ksoapDispatcher, _httpUtils, getDefaultServerURL(), null,
                    null, _userUid).delete(false, opaque, new DVRESTCallback(callback),
                        _token, name, uri, String.valueOf(filesForce),
                    getAcceptHeader());
			}
		};
	}


    /**
     * Streams the file in 8192-byte chunks through a SHA-256 digest and returns the digest encoded
     * by Hex.encode; any IOException from opening, reading or closing is rethrown unchecked, so a
     * caller inside createRESTOperation sees it reach DVLCCOperation.run and then the callback's
     * onFailure.
     */
    static String calculateChecksum(Platform platform, String pathname) {
		try {
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = platform.getFileStreamFactory().openInputStream(pathname);
				int numRead = 0;
				byte[] buffer = new byte[8192];
				MessageDigest messageDigest = platform.createMessageDigest("SHA-256");
				// The loop stops when read returns zero or less, so an empty file skips it and
				// yields the digest of empty input.
				while ((numRead = fileInputStream.read(buffer)) > 0) {
					messageDigest.update(buffer, 0, numRead);
				}
				fileInputStream.close();
				byte[] digest = messageDigest.digest();
				String hexString = Hex.encode(digest, false);
				return hexString;
			} finally {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			}
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}
	
    /**
     * The checksum is computed inside createRESTOperation, so the file is read only when run() is
     * called, on the thread calling it, and an unreadable file reaches callback.onFailure instead
     * of failing here.
     */
    LCCOperation newContentQueryOperation(final String filePath,
        final Object opaque, final LCCCallback callback) {
		return new DVLCCOperation(callback) {
			@Override
            public RESTOperation createRESTOperation() {
				String checksum = calculateChecksum(_platform, filePath);
				// Sends the single checksum as a one-element array to the user-level content query
				// resource.
				return new com.bridato.lcc.dv.user.useruid.content.Query(_ksoapDispatcher, _httpUtils, getDefaultServerURL(), null, null, _userUid).post(false, opaque, new DVRESTCallback(callback), _token, new String[]{checksum}, getAcceptHeader());
			}
		};

	}

	/**
	 * Read from the configuration on every request build, so a changed default server value
	 * applies to operations run afterwards.
	 */
	String getDefaultServerURL() {
		return _config.getValue(DV_CONFIG_DEFAULT_SERVER);
	}

	private int getBufferSize() {
		return Integer.parseInt(_config.getValue(DV_CONFIG_BUFFER_SIZE));
	}

	/**
	 * Returns null for null so optional numeric parameters stay unset; otherwise the decimal form,
	 * for example 42 becomes "42".
	 */
	final String getIntegerString(Integer value) {
		return (value != null) ? value.toString() : null;
	}

	/**
	 * Same null-preserving rule for flags: Boolean.FALSE becomes "false" and null stays null.
	 */
	final String getBooleanString(Boolean value) {
		return (value != null) ? String.valueOf(value.booleanValue()) : null;
	}

	private String getDateString(Date date) {
		return (date != null) ? date.toString() : null;
	}	

	// Rethrows a checked exception without declaring it, so it reaches DVLCCOperation.run unchanged.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Because T is inferred as an unchecked type at the call site, the cast lets a checked
		// exception escape without a throws clause; the declared return type lets callers write
		// throw, and the method never actually returns.
		throw (T) thrown;
	}

    /**
     * Inner, non-static base for every operation returned here; it defers building the REST
     * request to createRESTOperation and reports any Exception raised while building or running it
     * directly to the callback, without ThrowableMapper.
     */
    abstract class DVLCCOperation
        implements LCCOperation
    {

        public DVLCCOperation(LCCCallback callback)
        {
            super();
            _callback = callback;
        }

        protected abstract RESTOperation createRESTOperation();

        @Override
        public void run()
        {
            try
            {
                // Stored before running so cancel() can reach the operation while it is in
                // progress.
                _restOperation = createRESTOperation();
                _restOperation.run();
            }
            catch (Exception exception)
            {
                _callback.onFailure(
                    exception);
            }
        }

        /**
         * Has effect only after run() has stored a REST operation; cancelling earlier does
         * nothing, and a later run() still builds and sends the request.
         */
        public void cancel()
        {
            if (_restOperation != null)
            {
                _restOperation.cancel();
            }
        }

        RESTOperation _restOperation;
        private LCCCallback _callback;
    }

    /**
     * Adapter from the REST layer's callback to the caller's LCCCallback: responses are wrapped in
     * LCCResponse, failures are mapped, and progress is forwarded unchanged.
     */
    class DVRESTCallback
        implements RESTCallback
    {

        public DVRESTCallback(LCCCallback callback)
        {
            super();
            _callback = callback;
        }

        @Override
        public void onSuccess(RESTResponse restResponse)
        {
            _callback.onSuccess(
                new LCCResponse(restResponse));
        }

        @Override
        public void onFailure(Throwable throwable)
        {
            // REST-layer failures pass through ThrowableMapper.map before they reach the caller.
            _callback.onFailure(
                ThrowableMapper.map(throwable));
        }

        /**
         * Passes byte counts straight through, which the file and folder requests rely on for
         * progress reporting.
         */
        public void onProgress(long bytesRead, long bytesTotal)
        {
            _callback.onProgress(bytesRead, bytesTotal);
        }

        /**
         * Protected so the anonymous onSuccess overrides in the file requests and
         * DVRESTDeleteCallback can reach the caller's callback.
         */
        protected LCCCallback _callback;
    }

    /**
     * Used for every delete request except the system attribute removal.
     */
    class DVRESTDeleteCallback
        extends DVRESTCallback
    {

        public DVRESTDeleteCallback(LCCCallback callback)
        {
            super(callback);
        }

        // A 2xx status arriving as a RESTException still counts as a successful delete.
        @Override
        public void onFailure(Throwable exception)
        {
            // A RESTException with status 204 becomes onSuccess with an LCCResponse built from the
            // exception; status 404, status 300 or any non-REST throwable goes to onFailure after
            // mapping.
            if ((exception instanceof RESTException)
                && ((RESTException)exception).getStatusCode()
                >= 200
                && ((RESTException)exception).getStatusCode()
                < 300)
            {
                _callback.onSuccess(
                    new LCCResponse(
                        (RESTException)exception));
            }
            else
            {
                _callback.onFailure(
                    ThrowableMapper.map(exception));
            }
        }
    }
}
