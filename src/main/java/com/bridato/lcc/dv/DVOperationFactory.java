/*
 * Holds the shared state read by each operation class in this package. That state is a REST
 * dispatcher and an HTTP helper built once in the constructor, the configuration that supplies the
 * default server, and a parent id and user uid that can be changed. The public methods return
 * operation objects without running them. Each operation reads the factory's current values when
 * its run calls buildOperation, so setter calls made before run shape the request. hashFile is a
 * static helper that digests a file through the platform's stream and digest services.
 */
package com.bridato.lcc.dv;

import com.bridato.http.Hex;
import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.dv.model.DVObject;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.dv.model.Repository;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A factory used to create the LCCOperation instances of the DV service
 */
public class DVOperationFactory {
	private Configuration configuration;
	Platform platform;
	String parentId;
    String userUid;
    RESTDispatcher restDispatcher;
    HttpUtils httpUtils;
    

	private XmlPullParserFactory xmlPullParserFactory;
	private Log log;

	/**
	 * Reaches the dispatcher as its one accepted type and each operation's request as its content
	 * type, both through getContentType.
	 */
	private final String contentType ="application/vnd.bridato.dv-1.14+xml";
	
	private DVOperationFactory(Platform platform,
			Configuration configuration, String userUid, String parentId, String neededServer) {
		this.platform = platform;
		this.configuration = configuration;
		log = platform.getLog();
		log.debug("DVOperationFactory", "DVOperationFactory constructor");
		try {
			xmlPullParserFactory = platform.getXmlPullParserFactory("xml");
		} catch (XmlPullParserException e) {
			// Only the message is kept in the new RuntimeException, so the parser exception's
			// cause and stack are not carried over.
			throw new RuntimeException(e.getMessage());
		}
		HttpManager httpManager = platform.getHttpManager();
		
		XmlPullParserFactory xPPFactory = xmlPullParserFactory;
		// The parser factory is made namespace aware before the dispatcher receives it together
		// with a namespace URI.
		xPPFactory.setNamespaceAware(true);
		LCCObject[] lccObjects = new LCCObject[] {new DVObject()};
		// The dispatcher gets DVObject as its one LCC object type, the Errors class, the content
		// type and the namespace. The operations reach it through the package-private field.
		this.restDispatcher = new RESTDispatcher(httpManager, lccObjects, new Errors().getClass(), xPPFactory, new String[] {getContentType()}, "http://dv.bridato.com/ns/1.0", log);
		this.httpUtils= new HttpUtils(platform);
		// parentId and userUid may be null here and are read again on every build, so they can be
		// set later.
		this.parentId = parentId;
		this.userUid = userUid;
	}
	
	public DVOperationFactory(Platform platform,
			Configuration configuration, String userUid, String parentId) {
		// Passes no needed server; operations take the server from the configuration's
		// defaultServer value at build time.
		this(platform, configuration, userUid, parentId, (String)null);
	}
	
	public final Platform getPlatform() {
		return this.platform;
	}

	public final Configuration getConfiguration() {
		return this.configuration;
	}

    /**
     * Affects operations already created but not yet run, as they read this value during
     * buildOperation.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    
    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }
	public final String getParentId() {
		return this.parentId;
	}

	public final String getUserUid() {
		return this.userUid;
	}

    protected String getContentType() {
    	return contentType;
    }
    
    public final LCCOperation getRootFolder(Object targetObject, LCCCallback callback) {   	
    	// targetObject is not forwarded; the callback goes in twice, as the operation's callback
    	// and as a separate callback argument.
    	return new DVOperationFactory$1(this, callback, null, callback);
    }
    
    public final LCCOperation getRepository(Repository repository, Object targetObject, LCCCallback callback) {
    	return new DVOperationFactory$3(this, callback, null, callback, repository);
    }

    public final LCCOperation getFolder(String parentId, Object targetObject, LCCCallback callback) {
    	return new DVOperationFactory$6(this, callback, parentId, null, callback);
    }
    
    
    /**
     * repositoryId becomes the File resource path, and callback serves both for thrown failures
     * and for REST results.
     */
    public final LCCOperation downloadFile(final String repositoryId, final String[] fileIds, final String versionId, final Boolean renameDuplicate, final Object targetObject, final LCCCallback callback) {
    	return new DVOperationFactory$FilesGetOperation(this, callback, repositoryId, targetObject, callback, fileIds, renameDuplicate, null);
    }
    
    public final LCCOperation getRepositoryItem(final String repositoryId, final String itemId, final Object targetObject, final LCCCallback callback) {
    	return new DVOperationFactory$29(this, callback, repositoryId, null, callback, itemId);
    }

    public final LCCOperation deleteFolder(final String repositoryId, final Object targetObject, final LCCCallback callback) {
    	return new DVOperationFactory$30(this, callback, repositoryId, null, callback);
    }
    
    public final LCCOperation deleteItems(final String repositoryId, final String itemId, final String[] fileIds, boolean renameDuplicate, final Object targetObject, final LCCCallback callback) {
    	return new DVOperationFactory$31(this, callback, null, callback, repositoryId, itemId, fileIds, false);
    }
	
	// Returns the hex encoded SHA-256 digest of the given file
	static String hashFile(Platform platform, String file) {
		try {
			FileInputStream is = null;
			try {
				is = platform.getFileStreamFactory().openInputStream(file);
				byte[] buff = new byte[8192];
				MessageDigest sha256 = platform.createMessageDigest("SHA-256");
				int read;
				while ((read = is.read(buff)) > 0) {
					sha256.update(buff, 0, read);
				}
				is.close();
				return Hex.encode(sha256.digest(), false);
			} finally {
				// Releases the stream when reading or digesting throws after a successful open.
				if (is != null) {
					is.close();
				}
			}
		} catch (Throwable t) {
			// sneakyThrow never returns; throwing its result only satisfies the compiler's flow
			// check.
			throw sneakyThrow(t);
		}
	}
	
	final String getDefaultServer() {
		// Looked up on every call, so a configuration change is seen by the next build.
		return this.configuration.getValue("defaultServer");
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so no ClassCastException arises and the original
		// throwable propagates unchanged.
		throw (T) thrown;
	}
}
