/*
 * Moves files between the device and the remote store in two ways: transfers run through the
 * CloudSDK file storage manager, and file details, deletes and direct content reads go over HTTP.
 * An SDK transfer is started with a callback object, and the calling thread blocks on that
 * callback's lock until it reports done. If paused was set meanwhile, the thread waits on this
 * object until resumeOperations or notifyResume clears it, then resumes the recorded operationId.
 * The fields operationId, uploadStatus and paused are shared by transfer threads, callbacks and
 * the pause, resume and cancel calls. Each HTTP call is tried at most twice.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.FileTask$Callback;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpElement;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager$IPDFileStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.ContentType;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Provider;

import org.xmlpull.v1.XmlPullParserException;

public class RemoteFileManagerCloudSdkImpl implements RemoteFileManager {
	
	private final CloudShareController shareManager;
	
    private final AuthenticationManager authManager;
    private final HttpRequest httpRequest;
    
    /**
     * The upload callbacks send progress and onUploadFailed here.
     */
    TransportCallback transportCallback;
    boolean allowResume;
    boolean allowShare;
    boolean allowChunked;
    private final XmlFileParserFactory fileParserFactory;
    private final XmlDvErrorsParserFactory errorParserFactory;

	/**
	 * Package-private so the download callback can look up mime types.
	 */
	final ApiConfigManager apiConfig;
	private final Log log;
	private final Provider<UsageManager> usageManagerProvider;
	private final Context context;
	private final ServiceUnavailableHandler serviceUnavailableHandler;
	public RemoteFileManagerCloudSdkImpl(final Log log, final ApiConfigManager apiConfig,
			Provider<UsageManager> usageManagerProvider, final TransportCallback transportCallback,
			boolean allowResume, boolean allowShare, boolean allowChunked,
			final AuthenticationManager authManager,
			final XmlFileParserFactory fileParserFactory,
			final XmlDvErrorsParserFactory errorParserFactory,
			final HttpRequest httpRequest, final CloudShareController shareManager,
			final Context context, final ServiceUnavailableHandler serviceUnavailableHandler) {
		this.log = log;
		this.apiConfig = apiConfig;
		this.usageManagerProvider = usageManagerProvider;
        this.transportCallback = transportCallback;        
        this.allowResume = allowResume;
        this.allowShare = allowShare;
        this.allowChunked = allowChunked;
        this.authManager = authManager;
        this.fileParserFactory = fileParserFactory;
        this.errorParserFactory = errorParserFactory;
        this.httpRequest = httpRequest;
        this.shareManager = shareManager;
        this.context = context;
        this.serviceUnavailableHandler = serviceUnavailableHandler;
	}	
	
	/**
	 * Null until the first upload; the upload callbacks write progress into it, and cancelUpload
	 * and pauseOperations flip its flags.
	 */
	RemoteFileManagerImpl$UploadStatus uploadStatus;
	/**
	 * Set by uploadWithResumeRequest; uploadWithResume has no other source for the local path.
	 */
	private FileRequestItem requestFile;
	private ItemRepositoryQuery repositoryQuery;
	/**
	 * Holds only the latest operation started or resumed by any upload or download; cancelUpload
	 * and both resume paths use it, so a later transfer replaces the id of an earlier one.
	 */
	private String operationId;
	private IPDFileKey fileKey;
	/**
	 * Written only by ensureAccessIds and only while null, so accounts signed in after the first
	 * build are not covered by pause or cancel.
	 */
	private List<String> accessIds = null;
	/**
	 * Collects the id of each access info held by the SDK's authentication manager; when there is
	 * none, the single null entry still lets the pause and cancel loops run once.
	 */
	private void ensureAccessIds() {
		if (accessIds == null) {
			accessIds = new ArrayList<String>();
			CloudSDK cloudSDK = CloudSDK.getInstance();
			if (cloudSDK.getAuthenticationManager().getAuthenticationInfo() != null) {
				for (IAccessInfo accessInfo : cloudSDK.getAuthenticationManager().getAuthenticationInfo().getAccessInfos()) {
					accessIds.add(accessInfo.getId());
				}
			}
			// without known accounts the default (null) account is used
			if (accessIds.isEmpty()) {
				accessIds.add(null);
			}
		}
	}
	/**
	 * Casts whatever the SDK hands out for the FILE data class of that account; a
	 * CloudSDKException from the lookup goes to the caller.
	 */
	private static IPDFileStorageManager getFileStorageManager(String accessId) throws CloudSDKException {
		return (IPDFileStorageManager) CloudSDK.getInstance().getPDStorageManager(accessId, EDataClassKey.FILE);
	}

	// the query is not used: the storage manager of the default account is returned
	private IPDFileStorageManager getStorageManagerForQuery(ItemRepositoryQuery query) throws CloudSDKException  {
		ensureAccessIds();
		return getFileStorageManager((String) null);
	}

	private String requestPath;

	private String requestVersion;


	/**
	 * Reports the flag that pauseOperations sets and resumeOperations or notifyResume clear.
	 */
	@Override
	public final boolean isPaused() {
		return paused;
	}

	/**
	 * The account that started the operation is not recorded, so the cancel goes to every known
	 * account. Nothing happens while operationId is empty. Setting cancelled ends the upload loop
	 * at its next check; the pause is lifted, so a loop waiting out a pause reaches that check.
	 */
	@Override
	public final void cancelUpload() {
		ensureAccessIds();
		if (!TextUtils.isEmpty(operationId)) {
			for (String accessId : accessIds) {
				try {
					IPDFileStorageManager fileStorageManager = getFileStorageManager(accessId);
					fileStorageManager.cancel(operationId);
					// The status is flagged for each account whose cancel call returned without a
					// CloudSDKException, and not at all when every account failed.
					if (null != uploadStatus) {
						uploadStatus.setPaused(false);
						uploadStatus.setCancelled(true);
					}
				} catch (CloudSDKException ex) {
					// ignored, the next account is tried
				}

			}
			// a transfer waiting out a pause wakes up to end as cancelled
			resumeOperations();
		}
	}

	/**
	 * Set by pauseOperations and cleared under the monitor of this by resumeOperations and
	 * notifyResume; the transfer loops wait on this while it is true.
	 */
	private boolean paused = false;
	
	@Override
	public final List<FileNode> uploadWithResumeRequest(
			ItemRepositoryQuery repositoryQuery,
			FileRequestItem requestFile, Status status, String requestPath, String requestVersion)
        throws ModelException {
		
		// The cast needs the Status to be an upload status; it and the request are stored before
		// the empty-path check, and uploadWithResume reads them from these fields.
		this.uploadStatus = (RemoteFileManagerImpl$UploadStatus)status;
		this.requestFile = requestFile;
		this.repositoryQuery = repositoryQuery;
		this.requestPath = requestPath;
		this.requestVersion = requestVersion;
			    	
    	// A missing request or an empty local path returns null without starting anything.
    	if (requestFile == null || TextUtils.isEmpty(requestFile.getLocalFilePath())) {
    		return null;
    	}
    	return uploadWithResume(status);
	}

	/**
	 * Requires requestFile and repositoryQuery from an earlier uploadWithResumeRequest. Pause
	 * example: pauseOperations sets paused, the SDK reports OPERATION_PAUSED, onErrorInfo stores
	 * ERROR_LCL_FM_001 and sets done; this thread wakes, sees paused, marks isResuming and waits.
	 * resumeOperations clears paused and the next pass calls resume with operationId. If
	 * cancelUpload runs during that wait, the loop ends at its check and the pause error is
	 * thrown.
	 */
	@Override
	public final List<FileNode> uploadWithResume(Status status)
			throws ModelException {
		List<FileNode> fileNodes;

		ensureAccessIds();

		this.uploadStatus = (RemoteFileManagerImpl$UploadStatus) status;
		// Clears flags left by an earlier upload with the same status, so an old cancel does not
		// stop this one before its first pass.
		this.uploadStatus.setCancelled(false);
		this.uploadStatus.setFatalException(null);
		
		RemoteFileManagerCloudSdkImpl$SimpleUploadFileStorageCallback uploadFileStorageCallback = null;
		IPDFileItem fileItem = null;
		final String localFilePath = requestFile.getLocalFilePath();
		boolean isResuming = false;
		// Checked once per pass, so a cancel made during a pause takes effect here after the wait
		// returns.
		while (!uploadStatus.isCancelled()) {
			try {
				if (!isResuming) {
					// The repository name is used as the account id for both the file and the
					// folder manager.
					IPDFileStorageManager fileStorageManager = getFileStorageManager(repositoryQuery.getRepositoryName());
					IPDFolderStorageManager folderStorageManager = (IPDFolderStorageManager)CloudSDK.getInstance().getPDStorageManager(repositoryQuery.getRepositoryName(), EDataClassKey.FOLDER);
					
					File file = new File(localFilePath);
					String mimeType = null;
					// The mime type comes from the text after the last dot of the path, e.g.
					// "/sdcard/a.jpg" gives "jpg"; when the last dot is at index 0 or missing, it
					// stays null.
					int position = localFilePath.lastIndexOf(".");
					if (position > 0) {
						String extension = localFilePath.substring(position+1);
						mimeType = apiConfig.getMimeType(extension, new File(localFilePath));
					}
					// The item carries the current time in milliseconds.
					fileItem = fileStorageManager.createItem(file, mimeType, Calendar.getInstance().getTime().getTime());
	
					// A new callback for each fresh start, so done and error from an earlier pass
					// are not reused.
					uploadFileStorageCallback = new RemoteFileManagerCloudSdkImpl$SimpleUploadFileStorageCallback(this, (byte) 0);
					
					// When Path finds an extension in uploadAs, the item is renamed to its last
					// part and sent to its parent folder, or to the default folder when Path gives
					// no parent.
					if (!TextUtils.isEmpty(requestFile.getUploadAs())) {
						String uploadFile = requestFile.getUploadAs();
						
						if (!TextUtils.isEmpty(Path.retrieveExtension(uploadFile))) {
							//uploadFile is filePath
							fileItem.setName(Path.retrieveFileNameFromPath(uploadFile));
							String folder = Path.retrieveParentFromPath(uploadFile);
							if (!TextUtils.isEmpty(folder)) {
								operationId = fileStorageManager.create(fileItem, folderStorageManager.createItem(folder).getKey(), uploadFileStorageCallback);
							} else {
								// The default folder is the upload folder name after a slash, e.g.
								// "Uploads" becomes "/Uploads".
								operationId = fileStorageManager.create(fileItem, folderStorageManager.createItem(String.format("/%s", apiConfig.getUploadFolderName())).getKey(), uploadFileStorageCallback);
							}
						} else {
							//uploadFile is folderPath with filename from localFilePath
							operationId = fileStorageManager.create(fileItem, folderStorageManager.createItem(uploadFile).getKey(), uploadFileStorageCallback);
						}
					} else {
						// default folder as destination
						operationId = fileStorageManager.create(fileItem, folderStorageManager.createItem(String.format("/%s", apiConfig.getUploadFolderName())).getKey(), uploadFileStorageCallback);
					}
				} else {
					RemoteFileManagerCloudSdkImpl$SimpleResumeUploadFileStorageCallback resumeUploadFileStorageCallback = new RemoteFileManagerCloudSdkImpl$SimpleResumeUploadFileStorageCallback(this, (byte) 0);
					// The resume goes to the manager for the null account id, not the
					// repository's, and replaces operationId with the id it returns.
					IPDFileStorageManager fileStorageManager = getStorageManagerForQuery(null);
					operationId = fileStorageManager.resume(operationId, (IPDFileStorageManager$IPDFileStorageResumeCallback) resumeUploadFileStorageCallback);
					// Kept so the wait and the result checks below use whichever callback this
					// pass created.
					uploadFileStorageCallback = resumeUploadFileStorageCallback;
				}
				// Woken by onErrorInfo or onFinished, which may run before this wait starts. An
				// interrupt is only printed, and the checks below run on whatever state the
				// callback holds.
				synchronized (uploadFileStorageCallback.lock) {
				    try {
				    	while (!uploadFileStorageCallback.done) {
				    		uploadFileStorageCallback.lock.wait();
				    	}
				    } catch (InterruptedException exception) {
				        exception.printStackTrace();
				    }
				}
                // When not paused, the operation has finished or failed for good, and the break at
                // the end of the pass leaves the loop.
                if (paused) {
	                synchronized(this){
	                	while (paused) {
		                	// Only a pause error leads to a resume; any other error while paused
		                	// makes the next pass start a fresh upload.
		                	isResuming = ((uploadFileStorageCallback.error != null) &&
		                			(uploadFileStorageCallback.error.getCode()).equals("ERROR_LCL_FM_001"));
		                	try{
		                        this.wait();
		                    }
		                    catch(InterruptedException e){
		                    	// An interrupt leaves the wait with paused possibly still set, and
		                    	// the next pass starts at once.
		                    	break;
		                    }
	                	}
	                }
	                continue;
                }
			} catch (CloudSDKException e) {
				// A failed manager lookup, create or resume returns null with the status left as
				// it was.
				return null;
			}
			break;
		}
		if (uploadFileStorageCallback.error != null) {
			// err_io, which comes from ERR_IO or OTHER_EXCEPTION, returns null without flagging
			// the status; any other error, including a pause error after a cancel, marks the
			// status cancelled and is thrown.
			if (!(uploadFileStorageCallback.error.getCode()).equals("err_io")) {
				uploadStatus.setCancelled(true);
				uploadStatus.setPaused(false);
				throw uploadFileStorageCallback.error;
			}
			fileNodes = null;
		} else {
			fileNodes = new ArrayList<FileNode>();		
			// Success gives a list of exactly one node, taken from the finished item or the local
			// one.
			fileNodes.add(uploadFileStorageCallback.toFileNode2(fileItem));
		}
		return fileNodes;
	}	

	/**
	 * Fetches the detail XML of one file and returns the first node parsed. Share items that
	 * isPlaylistItemShareByMe does not flag use the share token and the share server; the rest use
	 * the account token and the device URL. Trace of refusals: a 401 on the first try refreshes
	 * the token and retries; a 403 on the second try leaves the loop with that response, and the
	 * status check below throws ModelException(403).
	 */
	@Override
	public final FileNode getFileNode(ItemRepositoryQuery repositoryQuery, FileDetailQueryParameters filedetail, String uid)
            throws ModelException {
		FileNode node = null;
		HttpResponseData response = null;
		String authToken = "";
        if ( filedetail.isShareItem() && !filedetail.isPlaylistItemShareByMe() )
        {
            try {
                // Called with false here and with true after a 401 or 403 below.
                authToken = shareManager.getToken(filedetail.getShareUid(), false);
            } catch (PDStorageManagerException e) {
                throw new ModelException(e);
            }
        }
        else
        {
            authManager.renewTokenIfNeeded();
        }
		int repeatCount = 0;
		while (repeatCount < 2) {
	        String fileDetailUrl;
	        if(filedetail.isShareItem()&& !filedetail.isPlaylistItemShareByMe() )
	        {
	            fileDetailUrl = filedetail.getServer() + apiConfig.getFileUri();
	        }
	        else
	        {
	            // With a repository name, the URL is base, user path, device id, repository path,
	            // repository name and file path; without one the two repository parts are left
	            // out.
	            fileDetailUrl = (repositoryQuery!=null && repositoryQuery.getRepositoryName()!=null && repositoryQuery
	                    .getRepositoryName().length()>0)?
	                            apiConfig.getBaseUrl()+apiConfig.getUserUri()+authManager.getDeviceId() +
	                            apiConfig.getRepositoryUri() + repositoryQuery.getRepositoryName() +
	                            apiConfig.getFileUri() : apiConfig.getBaseUrl()+apiConfig
	                            .getUserUri()+ authManager.getDeviceId() + apiConfig.getFileUri();
	        }
        	
            HttpRequestData requestData = new HttpRequestData(fileDetailUrl);
	        if(filedetail.isShareItem()&& !filedetail.isPlaylistItemShareByMe() )
	        {
	            requestData.setAuthToken(authToken);
	        }
	        if(apiConfig.isExcludeAlternates())
	        {
	            requestData.addHeader( "X-Exclude-Metadata", "alternates");
	        }
	        requestData.addHeader(apiConfig.getClientHeaderName(), apiConfig.getClientHeaderValue());
	        if((filedetail.getHeaderXTrans()!=null)&&
	                (filedetail.getHeaderXTrans().length()>0)){
	            requestData.addHeader("X-Vault-Response-Transformation", filedetail.getHeaderXTrans());
	        }
	        if((filedetail.getListOfBranches()!=null)&&
	                (filedetail.getListOfBranches().size()>0)){
	            // only the first branch is requested
	            requestData.addParameter(filedetail.isShareItem()&& !filedetail.isPlaylistItemShareByMe() ?
	                apiConfig.getSharePathParam():apiConfig.getPathParam(),
	                ((Path) filedetail.getListOfBranches().get(0)).getPath());
	        }
	        if((filedetail.mVersionUid!=null)&&
	                (filedetail.mVersionUid.length()>0)){
	            requestData.addParameter(apiConfig.getVersionParam(),filedetail.mVersionUid);
	        }
	        try {
	            // The request is rebuilt on every try, so the share token fetched after a refusal
	            // is the one sent.
	            response = httpRequest.get(requestData);
	            if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN || response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
	                httpRequest.release(response);
	                // refresh token in case of token expired error;
	                if ( filedetail.isShareItem()&& !filedetail.isPlaylistItemShareByMe() )
	                {
	                    try {
	                        authToken = shareManager.getToken(filedetail.getShareUid(), true);
	                    } catch (PDStorageManagerException e) {
	                        throw new ModelException(e);
	                    }
	                }
	                else
	                {
	                    authManager.renewAuthenticationToken();
	                }
	                repeatCount++;
	                continue;
	            }
	        } catch (IOException e) {
	        	httpRequest.release(response);
	        	throw new ModelException("err_io", e.getMessage());
	        } catch (TransportException e) {
	        	httpRequest.release(response);
	        	throw new ModelException(e.getCode(), e.getMessage(), e.getException());
	        }
	        break;
		}
		// response is set here, because every exception in the loop leaves the method.
		int status = response.getStatusCode();
		if (status != HttpURLConnection.HTTP_OK) {
			httpRequest.release(response);
			throw new ModelException(status);
		}
		try {
			List nodes = fileParserFactory.createParser(response.getInputStream()).parse();
			// Only the first parsed node is returned; an empty or null list gives null.
			return nodes != null && nodes.size() > 0 ? (FileNode) nodes.get(0) : node;
		} catch (IOException e) {
			throw new ModelException("err_io", e.getMessage());
		} catch (XmlPullParserException xppe) {
			throw new ModelException("err_xml", xppe.getMessage());
		} finally {
			// Releases on every exit from the parse, including the normal return.
			httpRequest.release(response);
		}
	}

	/**
	 * paused is set before the SDK pause, so a transfer thread woken by a pause error finds it set
	 * and waits for a resume rather than ending. Every known account is paused and all exceptions
	 * are swallowed; the status is flagged paused for each account whose pause returned normally.
	 */
	@Override
	public final void pauseOperations() {
	    paused = true;
		ensureAccessIds();
		for (String accessId : accessIds) {
			try {
				IPDFileStorageManager fileStorageManager = getFileStorageManager(accessId);
				fileStorageManager.pauseOperations();
				if (null != uploadStatus) {
					uploadStatus.setPaused(true);
					uploadStatus.setCancelled(false);
				}
			} catch (CloudSDKException ex) {
				// ignored, the next account is tried
			} catch (Exception ex2) {
				// ignored, the next account is tried
			}
		}
	}

	@Override
	public final void resumeOperations() {
		// Only the flag is cleared and one thread waiting on this is woken; that thread calls
		// resume on the SDK itself. Nothing happens when not paused.
		synchronized(this){
			if (paused) {
	            paused  = false;
	            notify();
	        }
		}
	}
	
	/**
	 * Same effect as resumeOperations; status and uploadCallBack are not used.
	 */
	@Override
	public final void notifyResume(Status status,
			FileTask$Callback<Path> uploadCallBack) {
		synchronized(this){
			if (paused) {
				paused = false;
				notify();
			}
		}
	}
    
    /**
     * Builds a file key from the first branch, urlAndName[0] being the URL and urlAndName[1] the name.
     * Keys outside the content server are downloaded through CloudSDK, blocking until the callback
     * notifies; others go over HTTP. Checked exceptions escape unchecked through sneakyThrow.
     */
    @Override
	public final FileContentInfo getContent(FileDetailQueryParameters filedetail, FileCacheInfo fcInfo, long contentLength,
        FileTask$Callback<Path> callback, Status status) {
		try {
			FileContentInfo result;
			
	    	String fileName = fcInfo.getName();
	    	// use the name of the output file to keep the extension needed for the mime type
	    	if (filedetail.getOutFile() != null) {
	    		fileName = filedetail.getOutFile().getName();
	    	}

	    	// The cached length only seeds the size of the SDK result; onEnd replaces it when a
	    	// file arrives.
	    	long length = fcInfo.getLength();
			
	        //http uri to download file and the file name
	        String[] urlAndName = null;
	        if ((filedetail.getListOfBranches() != null) && (filedetail.getListOfBranches().size() != 0)) {
	            urlAndName = new String[2];
	            // Preview URL by type: a PICTURE uses the branch's content path for original links
	            // and a thumbnail URL otherwise, a MOVIE uses an alternate URL, and a SONG uses
	            // the second branch path when set. Any other preview type leaves both entries
	            // null, so the key has no path and goes to the SDK branch below.
	            if (filedetail.isOnlyPreview()) {
	                if (filedetail.getTypeOfItem().contains("PICTURE")) {
	                    if (filedetail.isOriginalLink()) {
	                        urlAndName[0] = ((Path)filedetail.getListOfBranches().get(0)).getContentPath();
	                        urlAndName[1] = Path.retrieveFileNameFromPath(URLDecoder.decode(((Path)filedetail.getListOfBranches().
	                            get(0)).getPath()).trim());
	                    } else {
				if (TextUtils.isEmpty(filedetail.getContentToken())) {
					throw new ModelException("err_filenotfound");
				}
	                        // Thumbnail example: content token "t1" gives the content server URL
	                        // followed by "thumbnail/t1".
	                        urlAndName[0] = apiConfig.getContentServerUrl() +
	                            "thumbnail/" + filedetail.getContentToken();
	                        urlAndName[1] = Path.retrieveFileNameFromPath(URLDecoder.decode(((Path)filedetail.getListOfBranches().
	                            get(0)).getPath()).trim());
	                    }
	                } else if (filedetail.getTypeOfItem().contains("MOVIE")) {
				if (TextUtils.isEmpty(filedetail.getContentToken())) {
					throw new ModelException("err_filenotfound");
				}
	                	// The name of a movie preview is the raw branch path, neither decoded nor
	                	// cut to its file name.
	                	urlAndName[0] = apiConfig.getContentServerUrl() +
	                    "alternate/" + filedetail.getContentToken()
	                    +"/"+apiConfig.getAlternateFormat();
	                	urlAndName[1] = ((Path)filedetail.getListOfBranches().get(0)).getPath();	
	                } else if (filedetail.getTypeOfItem().contains("SONG")) {
	                	if ((filedetail.getListOfBranches().size() > 1) && 
	                			(((Path)filedetail.getListOfBranches().get(1)).getPath().length() > 0)) {
	                		urlAndName[0] = ((Path)filedetail.getListOfBranches().get(1)).getPath();
	                    } else {
	                        urlAndName[0] = ((Path)filedetail.getListOfBranches().get(0)).getContentPath();
	                    }
	                    urlAndName[1] = Path.retrieveFileNameFromPath(URLDecoder.decode(((Path)filedetail.getListOfBranches().
	                        get(0)).getPath()).trim());
	                }
	            } else {
	            	urlAndName[0] = ((Path)filedetail.getListOfBranches().get(0)).getContentPath();
	                urlAndName[1] = Path.retrieveFileNameFromPath(URLDecoder.decode(((Path)filedetail.getListOfBranches().
	                    get(0)).getPath()).trim());
	            }
	        } else {
	            // without a branch no file is named
	            throw new ModelException("err_filenotfound");
	        }
			
			// The key is the name first and the URL second; with the OSG setting on, the name is the
			// output file's name when one is set.
			if (CloudSDK.getInstance().getPreference().getOSGOptimisation()) {
				fileKey = new PDFileKey(filedetail == null || filedetail.getOutFile() == null ?  urlAndName[1] : filedetail.getOutFile().getName(), urlAndName[0]);
		    } else {
		    	fileKey = new PDFileKey(urlAndName[1], urlAndName[0]);
		    }
			((PDFileKey)fileKey).setContentToken(filedetail.getContentToken());
	        
	        // content outside the content server is downloaded through the CloudSDK
	        if (((PDFileKey) fileKey).getPath() == null || ((PDFileKey) fileKey).getPath().indexOf(apiConfig.getContentServerUrl()) < 0) {
		        // Reached when the key's path is null or lacks the content server URL; a path
		        // starting with that URL has indexOf 0 and skips this block. The SDK result starts
		        // with no mime type until onEnd sets one.
		        ContentType contentType = new ContentType(null, length);
		        contentType.setChunked(false);
		        result = new FileContentInfo(fileName, contentType);

				// One lock for every callback of this call, fresh or resumed, so the wait below
				// works whichever one answers.
				final Object lock = new Object();
				ModelException errorModel = null;
				boolean isResuming = false;
				// Unlike the upload loop, any pause leads to a resume whatever error the callback
				// stored, and cancel is not checked here.
				while (true) {
					try {
						RemoteFileManagerCloudSdkImpl$FileGetContentCallback contentCallback;
						if (!isResuming) {
							RemoteFileManagerCloudSdkImpl$FileGetContentCallback downloadFileStorageCallback = new RemoteFileManagerCloudSdkImpl$FileGetContentCallback(this, callback, status, lock, result, filedetail.getOutFile());
							contentCallback = downloadFileStorageCallback;
				            operationId = getStorageManagerForQuery(null)
				            	.retrieveContent(fileKey, downloadFileStorageCallback);
						} else {
							RemoteFileManagerCloudSdkImpl$SimpleResumeDownloadFileStorageCallback resumeDownloadFileStorageCallback = new RemoteFileManagerCloudSdkImpl$SimpleResumeDownloadFileStorageCallback(this, callback, status, lock, result, filedetail.getOutFile());
							contentCallback = resumeDownloadFileStorageCallback;
							operationId = getStorageManagerForQuery(null).resume(operationId, resumeDownloadFileStorageCallback);
						}
						// The callback may answer before this wait starts; its error is read once
						// it has answered.
						synchronized(lock){
						    try {
						        while (!contentCallback.done) {
						            lock.wait();
						        }
						    } catch (InterruptedException e) {
						        e.printStackTrace();
						    }
						}
						// Read after done, so the errorModel written by onError is visible; a
						// resumed pass overwrites it with its own outcome.
						errorModel = contentCallback.errorModel;
		                if (!paused) {
		                	break;
		                }
	                    synchronized(this){
	                        while (paused) {
	                            isResuming = true;
	                            try {
	                                this.wait();
	                            }
	                            catch(InterruptedException e){
	                            	// An interrupt leaves the wait, and the next pass resumes even
	                            	// if paused is still set.
	                            	break;
	                            }
	                        }
	                    }
					} catch (CloudSDKException ex) {
						// A CloudSDKException ends the loop with errorModel from the pass before;
						// on the first pass that is null, and the result goes back without a
						// stream.
						break;
					}
				}
                
				if (errorModel != null) {
					throw errorModel;
				}
				// An item whose type is exactly SONG is named after its output file, which must
				// then be set; other items keep fileName.
				if ("SONG".equals(filedetail.getTypeOfItem()))
					fcInfo.setName(filedetail.getOutFile().getName());
				else fcInfo.setName(fileName);
				fcInfo.setFileName(fileName);
				// The length is the size onEnd measured, or the cached length when onEnd got no
				// file.
				fcInfo.setLength(result.getContentType().getSize());
				return result;
			}
			// Any key that reaches here is read over HTTP by getContentFromServer, whichever
			// server it names.
			if (((PDFileKey) fileKey).getPath() != null && ((PDFileKey) fileKey).getId() != null &&
					(((PDFileKey) fileKey).getPath().indexOf(apiConfig.getContentServerUrl()) >= 0 ||
							((PDFileKey) fileKey).getPath().indexOf(apiConfig.getSecondaryContentServerUrl()) >= 0 ||
							((PDFileKey) fileKey).getId().indexOf(apiConfig.getContentServerUrl()) >= 0 ||
							((PDFileKey) fileKey).getId().indexOf(apiConfig.getSecondaryContentServerUrl()) >= 0)) {
				result = getContentFromServer(filedetail, fcInfo, contentLength);
			} else {
				result = getContentFromServer(filedetail, fcInfo, contentLength);
			}
			return result;
		} catch (Throwable thrown) {
			// A ModelException or any other throwable leaves unchanged through sneakyThrow, though
			// the method declares none.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Deletes every given branch in one request with the purge flag, trying at most twice and
	 * renewing the account token after a 401 or 403. A 404 becomes err_filenotfound, and any other
	 * status but 200 becomes err_generic.
	 */
	@Override
	public final void deleteItem(ItemRepositoryQuery repositoryQuery,
			DeleteQueryParameters delParam) throws ModelException {
		String url = null;
        HttpResponseData response = null;
		authManager.renewTokenIfNeeded();
		int repeatCount = 0;		
		while (repeatCount < 2) {
			// Same URL choice as getFileNode, rebuilt on each try.
			if((repositoryQuery != null && repositoryQuery.getRepositoryName() != null) && repositoryQuery.getRepositoryName().length() > 0){
				url = apiConfig.getBaseUrl()+apiConfig.getUserUri()+authManager.getDeviceId() +
	            apiConfig.getRepositoryUri() + repositoryQuery.getRepositoryName() +
	            apiConfig.getFileUri();
			}else{
				url = apiConfig.getBaseUrl()+apiConfig.getUserUri()+authManager.getDeviceId() +
	            apiConfig.getFileUri();
			}
	        HttpRequestData requestData = new HttpRequestData(url);
	        
	        requestData.addHeader(apiConfig.getClientHeaderName(), apiConfig.getClientHeaderValue());
	        if ((delParam.getListOfBranches() != null) &&
	                (delParam.getListOfBranches().size() > 0)) {
	            // the file path is used when set, else the path
	            for (Path branch : delParam.getListOfBranches()) {
	                String filePath = branch.getFilePath();
	                String path = TextUtils.isEmpty(filePath) ? branch.getPath() : filePath;
	                requestData.addParameter(apiConfig.getPathParam(), path);
	            }
	        }
	        requestData.addFlag( apiConfig.getPurgeParam(), delParam.isPurge());
	        try {
	            response = httpRequest.delete(requestData);
	            int statusCode=response.getStatusCode();
	            if (statusCode == HttpURLConnection.HTTP_FORBIDDEN || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
	                httpRequest.release(response);
	                authManager.renewAuthenticationToken();
	                repeatCount++;
	                continue;
	            }
	            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
	            	throw new ModelException("err_filenotfound");
	            }
	            if (statusCode != HttpURLConnection.HTTP_OK) {
	            	throw new ModelException("err_generic");
	            }
	            return;
	        } catch (IOException e) {
	        	throw new ModelException("err_io",e.getMessage());
	        } catch (TransportException e) {
	        	throw new ModelException(e.getCode(), e.getMessage(), e.getException());
	        } finally {
	        	// Releases the response after every try, including one that ends in a retry.
	        	httpRequest.release(response);
	        }
		}
		// Both attempts were refused with 401 or 403.
		throw new ModelException(response.getStatusCode());
	}
	
	@Override
	public final boolean hasEnoughSpace(long length) {
	    // True only when length is below the configured upload maximum in bytes: with 2048 KB the
	    // limit is 2,097,152, so 2,097,151 passes and 2,097,152 fails. The 1024L literal keeps the
	    // product in long arithmetic.
	    return length - apiConfig.getMaxUploadSizeKb() * 1024L < 0L;
	}

	@Override
	public final Boolean checkQuota(long length, boolean refresh)
			throws ModelException {
		// Free space is quota minus used: with quota 100 and used 60, a length of 40 gives true
		// and 41 gives false. A missing usage or an AuthModelException gives null rather than
		// false.
		UsageManager usageManager = usageManagerProvider.get();
		Usage usage;
		try {
			usage = usageManager.getUsage(refresh);
			if (usage != null) {
				return ((usage.getQuota() - usage.getUsed()) >= length);
			}
		} catch (AuthModelException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends a streaming GET for the first branch's content and returns it open, or null on a 304
	 * or when there is no branch. contentLength is the byte offset to continue from. The URL is
	 * chosen as in getContent, a refused try renews the token and is retried once, and the ETag,
	 * last-modified value, name and length go back into fcInfo.
	 */
	private FileContentInfo getContentFromServer(FileDetailQueryParameters filedetail, FileCacheInfo fcInfo, long contentLength) throws ModelException {
		
		authManager.renewTokenIfNeeded();
		
		int pathBranchCount = filedetail.getListOfBranches().size();
		HttpResponseData response = null;
	    String contentToken = filedetail.getContentToken();
	    String shareAuthToken = null;
        
        if(filedetail.isShareItem() && 
                !filedetail.isPlaylistItemShareByMe())
        {
            try {
                shareAuthToken = shareManager.getToken(filedetail.getShareUid(), false);
            } catch (PDStorageManagerException e) {
                throw new ModelException(e);
            }
        }
		if ((filedetail.getListOfBranches() != null) && 
		    (pathBranchCount > 0)) {
		    int repeatCount = 0;
		    // Stays null for a preview of any type other than PICTURE, MOVIE or SONG.
		    String contentUrl = null;
		    //get link from content branch
		    while (repeatCount < 2) {
		        //is only preview then return thumbnail
		        if (filedetail.isOnlyPreview()) {
		            if (filedetail.getTypeOfItem().contains("PICTURE")) {
		                if (filedetail.isOriginalLink()) {
		                    contentUrl = ((Path)filedetail.getListOfBranches().
		                        get(0)).getContentPath();
		                } else {
				    if (TextUtils.isEmpty(filedetail.getContentToken())) {
					throw new ModelException("err_filenotfound");
				     }
		                    contentUrl = apiConfig.getContentServerUrl()+
			                           "thumbnail/"+filedetail.getContentToken();
		                }
		            } else if (filedetail.getTypeOfItem().contains("MOVIE")) {
			        if ( TextUtils.isEmpty(filedetail.getContentToken()) ) {
			            throw new ModelException("err_filenotfound");
	                }
		                contentUrl = apiConfig.getContentServerUrl() +
		                           "alternate/"+filedetail.getContentToken() +
		                           "/"+apiConfig.getAlternateFormat();
		                	
		            } else if(filedetail.getTypeOfItem().contains("SONG")) {
		                if ((filedetail.getListOfBranches().size() > 1) && 
		                        (((Path)filedetail.getListOfBranches().get(1)).getPath().length() > 0)) {
		                    //for preview song we need get branch as is	
                            contentUrl = ((Path)filedetail.getListOfBranches().get(1)).getPath();
		                } else {
		                    contentUrl = ((Path)filedetail.getListOfBranches().
	                        get(0)).getContentPath();
		                }
		            }
		        } else { //get original file
		            //get only first branch
		            contentUrl = ((Path)filedetail.getListOfBranches().
		                get(0)).getContentPath();
		        }
		        // Built fresh on each try, so a share token refreshed after a refusal is the one
		        // sent.
		        HttpRequestData requestData = new HttpRequestData(contentUrl);
		        if(filedetail.isShareItem() && 
		                !filedetail.isPlaylistItemShareByMe())
		        {
		            requestData.setAuthToken(shareAuthToken);
		        }
		        
		        requestData.addHeader(apiConfig.getClientHeaderName(), apiConfig.getClientHeaderValue());
		        // With a content token, only the thumbnail size headers may be added, and only
		        // when getTw and getTh are both above zero; the cache headers and the version are
		        // used only without a token.
		        if (contentToken != null && contentToken.length() != 0) {
		            if(filedetail.getTw()>0&&filedetail.getTh()>0){
		            	requestData.addHeaderValue(apiConfig.getThumbnailWidthHeader(), Integer.valueOf(filedetail.getTw()));
		            	requestData.addHeaderValue(apiConfig.getThumbnailHeightHeader(), Integer.valueOf(filedetail.getTh()));
		            }	            
		        } else {
		            //request itself
		            if(fcInfo!=null){
		                // If-None-Match is sent only for a read from offset zero;
		                // If-Modified-Since is sent whenever a last-modified value is cached.
		                if(fcInfo.getETag().length()>0&&contentLength==0L)
		                    requestData.addHeader(apiConfig.getIfNoneMatchHeader(), fcInfo.getETag());
		                if(fcInfo.getLastModified().length()>0)
		                    requestData.addHeader(apiConfig.getIfModifiedSinceHeader(), fcInfo.getLastModified());
		            }	                   	                            
		            if((filedetail.mVersionUid!=null)&&(filedetail.mVersionUid.length()>0)){
		                requestData.addParameter(apiConfig.getVersionParam(),filedetail.mVersionUid);
		            }	            
		        }
                if (contentLength != 0L) {
                    // Example: an offset of 1000 sends "bytes=1000-", asking for everything from
                    // byte 1000 on.
                    requestData.addHeader("Range", "bytes=" + contentLength + "-");
                }
		        requestData.setStreaming(true);
		        try {
		            response = httpRequest.get(requestData);
		            // Records every reply's status in the configuration, including a 401 or 403
		            // before the retry, and hands the reply to the 5xx back-off.
		            apiConfig.setLastStatusCode(response.getStatusCode());
		            serviceUnavailableHandler.handleHttpData(context, response);
                    // A refused try releases the reply, renews the share or account token and
                    // retries; after the second refusal the loop ends with that status.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN || response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        httpRequest.release(response);
                        // refresh token in case of token expired error;
                        if (filedetail.isShareItem() && 
                                !filedetail.isPlaylistItemShareByMe())
                        {
                            try {
                                shareAuthToken = shareManager.getToken(filedetail.getShareUid(), true);

                            } catch (PDStorageManagerException e) {
                                throw new ModelException(e);
                            }
                        }
                        else
                        {
                            authManager.renewAuthenticationToken();
                        }
                        repeatCount++;
                        continue;
                    }
		        } catch (IOException e) {
	        		httpRequest.release(response);
		            throw new ModelException("err_io", e.getMessage(), e);
		        } catch (IllegalStateException e) {
        			httpRequest.release(response);
		            throw new ModelException("err_io", e.getMessage(), e);
		        } catch (TransportException e) {
    				httpRequest.release(response);
		            throw new ModelException(e.getCode(), e.getMessage(), e.getException());
		        }
		        break;
		    }
	        // 200, 206 for a range and 304 are accepted; any other status, including a second 401
	        // or 403, is thrown as its code.
	        int status = response.getStatusCode();
	    	if ((status != HttpURLConnection.HTTP_OK)
                    && (status != HttpURLConnection.HTTP_NOT_MODIFIED) 
                    && (status != HttpURLConnection.HTTP_PARTIAL)) {
			    httpRequest.release(response);
			    throw new ModelException(status);
	    	}
        	if (status != HttpURLConnection.HTTP_NOT_MODIFIED) {
        		boolean isChunked = false;
        		String contentName = "";
        		String mimeType = "";
        		String md5 = "";
        		String eTag = "";
        		String lastModif = "";
        		long lBytesExpected = 0L;
                // Header names are compared ignoring case; the names for content name, md5, type,
                // length and transfer encoding come from the configuration.
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    HttpElement headElem = (HttpElement)response.getHeaders().get(i);
                    if (null != headElem) {
                        String headName = headElem.getName();
                        String headValue = headElem.getValue();
                    
                            if (headName.equalsIgnoreCase("etag")) {
                                eTag = headValue;
                            } else if (headName.equalsIgnoreCase("last-modified"))
                            {
                                lastModif = headValue;
                            } else if (headName.equalsIgnoreCase(apiConfig.getContentNameHeader())) {
                                contentName = headValue;
                            } else if (headName.equalsIgnoreCase(apiConfig.getContentMd5Header())) {
                                md5 = headValue;
                            } else if (headName.equalsIgnoreCase(apiConfig.getContentTypeHeader())){
                                mimeType = headValue;    		    
                            } else if (headName.equalsIgnoreCase(apiConfig.getContentLengthHeader())) {
                                if (headValue != null) {
                                    // The expected total adds the offset back: a Content-Length of
                                    // 500 after an offset of 1000 gives 1500.
                                    lBytesExpected = Long.valueOf(headValue)
                                        +contentLength;
                                }
                            } else if (headName.equalsIgnoreCase(apiConfig.getTransferEncodingHeader()) && headValue != null) {
                                // Only a transfer encoding of exactly "chunked", in any case,
                                // counts.
                                isChunked = headValue.toLowerCase().
                                    equals("chunked");
                        	}
                    	}
	        	}
                ContentType contentType = new ContentType(mimeType, lBytesExpected);
                contentType.setChunked(isChunked);
	            FileContentInfo result = new FileContentInfo(contentName, contentType);
	            result.setMd5(md5);
        		// The stream and connection stay open because the response is not released on this
        		// path; the reader of the result holds them.
        		result.setInputStream(response.getInputStream());
            	result.setConnection(response.getConnection());
	            fcInfo.setETag(eTag);
	            fcInfo.setLastModified(lastModif);
        		// The cache name is the first branch's file path, not the content name header.
        		fcInfo.setName(((Path) filedetail.getListOfBranches().get(0)).getFilePath());// use name as key for inner map cache
	            fcInfo.setLength(lBytesExpected);
	            return result;
            }
        	// 304: the cached copy stands, and the empty reply is released.
        	httpRequest.release(response);
	    }
		return null;
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the throw in getContent, so that method needs no
		// throws clause; the erased cast lets any throwable through unchanged, and the method
		// never returns normally.
		throw (T) thrown;
	}
}
