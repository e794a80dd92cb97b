/*
 * Holds a repository name and label for a query. setName(Path) takes the name from a path such as
 * "/u/repository/music/a.mp3", using the segment between "/repository/" and the next slash, here
 * "music".
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

public class ItemRepositoryQuery 
{
	public static final String REPO_LINK = "/repository/";

	private String mName;
    private String mLabel;                       

	public ItemRepositoryQuery() {}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String mName) {
		this.mName = mName;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}
	
	public String getLabel() {
		return mLabel;
	}

    /**
     * Note: this method assumes input path is valid! Naive impl.
     * path should be like "/user/repository/name/path_to/file0".
     * 
     * @param path Path
     * @return void
     * @throws CloudSDKException
     */
	public void setName(Path path) throws CloudSDKException {
        // A null Path, or a Path whose string is null, is rejected with INVALID_PARAMETER before
        // any parsing.
        if (path == null || path.getPath() == null) {
            throw new CloudSDKException(ErrorCode.INVALID_PARAMETER, "Parameters of repository are not correct");
        }
	    String ppath = path.getPath();
        int begRepoIdx = ppath.indexOf(REPO_LINK);
        // The marker must appear after index 0. A path that starts with "/repository/", or has no
        // marker at all, leaves mName at its previous value. Another slash must follow the name,
        // otherwise substring throws StringIndexOutOfBoundsException.
        if (begRepoIdx > 0) {
            mName = ppath.substring(
                   begRepoIdx + REPO_LINK.length(), 
                   ppath.indexOf(Path.SYS_DIR_SEPARATOR, begRepoIdx + REPO_LINK.length())
                   );
       }
	}
}
