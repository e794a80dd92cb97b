package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;

import java.io.Serializable;

public class Path implements Serializable{
    private static final long serialVersionUID = -6144630553335464893L;

    public static final String PATH = "path=/";
    
    public static final String ENCODED_PATH = "path=%2F";
	
	private static final String CONTENT_PART = "file/content?path";
	/**
	 * Escaped because getContentPath passes it to replaceAll as a regex; an unescaped "?" would
	 * make the "e" optional.
	 */
	private static final String ID_PART = "file\\?path";
	private static final String PATH_SHORT = "path=";
	private static final String URI_SHORT = "uri="; 
	private static final String URL_DIR_SEPARATOR = "%2F";
	public static final String SYS_DIR_SEPARATOR = "/";
	
	protected String mPath = "";
	public Path (String pp) {
		mPath = pp;
	}
	
	public String toString() {
		return mPath;
	}

	public int getLength() {
		// A null path counts as length 0.
		return (mPath == null) ? 0 : mPath.length();
	}

    /**
     * Get the file name of the Path object.
     * If path refers to a directory, return directory name.
     * @return String
     */
	public String getFileName() {
		// For "x?path=%2Fa%2Fb.jpg" this gives "b.jpg".
		String filePath = getFilePath();
		return (filePath == null) ? null : Path.retrieveFileNameFromPath(filePath);
	}

	public String getParentPath() {
		String filePath = getFilePath();
		// For "x?path=%2Fa%2Fb.jpg" this gives "/a".
		return (filePath == null) ? null : Path.retrieveParentFromPath(filePath);
	}
	
	/**
	 * Returns null if the path contains neither a "path=" nor a "uri=" part.
	 */
	public String getFilePath() {
		// The file path follows either "path=" or "uri=".
		if (mPath != null) {
			// "path=" wins over "uri=". Only "%2F" is decoded; other escapes stay as they are. For
			// example "x?path=%2Fa%2Fb.jpg" gives "/a/b.jpg".
			int loc = mPath.indexOf(PATH_SHORT);
			if (loc != -1)
				return (mPath.substring(loc + PATH_SHORT.length()).replace(URL_DIR_SEPARATOR, SYS_DIR_SEPARATOR));

			loc = mPath.indexOf(URI_SHORT);
			if (loc != -1)
				return (mPath.substring(loc + URI_SHORT.length()).replace(URL_DIR_SEPARATOR, SYS_DIR_SEPARATOR));
		}
		return null;
	}

	/**
	 * Replaces the "file?path" part with "file/content?path".
	 */
	public String getContentPath() {
		// Every "file?path" is replaced, not just the first.
		return (mPath == null) ? null : mPath.replaceAll(ID_PART, CONTENT_PART);
	}

    /**
     * Get the entire path value.
     * @return String
     */
	public String getPath() {
		return mPath;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}
	
    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o != null && o instanceof Path) {
            Path path = (Path) o;
            retVal = this.getPath().equals(path.getPath());
        }
        return retVal;
    }

    /**
     * The sys separator is "/".
     * @param path
     * @return String
     */
    public static String retrieveFileNameFromPath(String path) {
        if (path != null && path.length() != 0) {
            int fileNameIdx = path.lastIndexOf(SYS_DIR_SEPARATOR);
            if (fileNameIdx != -1) {
                // A trailing "/" gives "": "/a/" yields "". A path with no "/" comes back
                // unchanged.
                path = path.substring(fileNameIdx + 1);
            }
        }
        return path;
    }

    /**
     * The sys separator is "/".
     * @param path
     * @return String
     */
    public static String retrieveParentFromPath(String path) {
        if (path != null && path.length() != 0) {
            int pathIdx = path.lastIndexOf(SYS_DIR_SEPARATOR);
            // "a" gives null, "/a" gives "" and "/a/b" gives "/a". Null or "" comes back as given.
            if (pathIdx == -1) {
                path = null;
            } else {
                path = path.substring(0, pathIdx);
            }
        }
        return path;
    }

    /**
     * The last dot in the name.
     * @param fileName
     * @return String
     */
    public static String retrieveExtension(String fileName) {
        String retVal = "";

        if (fileName != null) {
            int idx = fileName.lastIndexOf('.');
            // Unlike FileNode.getExtension, a leading dot counts: ".profile" gives "profile". No
            // dot gives "".
            if (idx >= 0) {
                retVal = fileName.substring(idx + 1, fileName.length());
            }
        }
        return retVal;
    }

    /**
     * Get the name of the repo of the file object this object points to.
     * Returns an empty string if the path has no repo part.
     * Naive impl.
     * path should be like "/user/repository/name/path_to/file0".
     * Should return "name".
     * @return String
     */
    public String getRepositoryName() {
        String repoName = "";
        String path = mPath;
        int begRepoIdx = path.indexOf("/repository/");
        // A match at index 0 is ignored and gives "". A "/" must follow the name.
        if (begRepoIdx > 0) {
             repoName = path.substring(
                    begRepoIdx + "/repository/".length(), 
                    path.indexOf(SYS_DIR_SEPARATOR, begRepoIdx + "/repository/".length())
                    );
        }
        return repoName;
    }

}
