/*
 * Describes one link of a stored item: its path, its relation, its content type and an optional
 * width and height. The five-argument constructor keeps width and height as the strings given and
 * also parses them once into ints. Every constructor goes through setContentType, which rewrites
 * "image/jpg" to "image/jpeg" so callers see a single spelling.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;

import java.io.Serializable;

public class Link implements Serializable{



	private static final long serialVersionUID = -403894193267893079L;
  
	private String mContentType;
	
	protected String mPath;
	
	protected String mRel;
	
	private String mWidth =null;
	
	private String mHeight =null;
	/**
	 * These stay 0 when the matching string is null, empty or not an integer. For example, "640px"
	 * leaves 0 here while getWidth still returns "640px".
	 */
	private int mIntWidth = 0;
	private int mIntHeight = 0;

    /**
     * Width and height stay null here, and their int forms stay 0.
     */
    public Link(String path, String rel, String contentType) {
        this.mPath = path;
        this.mRel = rel;
        setContentType(contentType);
    }
    
    public Link(String path, String rel, String contentType, String width) {
        this(path, rel, contentType, width, null);
    }

    public Link(String path, String rel, String contentType, String width, String height) {
        this.mPath = path;
        this.mRel = rel;
        setContentType(contentType);
        mWidth = width;
        mHeight = height;
		if (!isEmpty(mWidth)) {
			// Any parse failure is swallowed and the int keeps its initial 0.
			try {
				mIntWidth = Integer.parseInt(mWidth);
			} catch (Exception nfe) {};
		}
		if (!isEmpty(mHeight)) {
			try {
				mIntHeight = Integer.parseInt(mHeight);
			} catch (Exception nfe) {};
		}
    }

	private boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
    
	public String getPath() {
		return mPath;
	}

	public String getContentType() {
		return mContentType;
	}

    /**
     * Only the exact lowercase "image/jpg" is rewritten. "IMAGE/JPG" and null are stored
     * unchanged.
     */
    protected void setContentType(String contentType) {
        mContentType = contentType;
        if ("image/jpg".equals(mContentType)) {
            mContentType = "image/jpeg";
        }
    }

	public String getRel() {
		return mRel;
	}
	
	public String getWidth() {
		return mWidth;
	}

	public int getIntWidth() {
		return mIntWidth;
	}

	public String getHeight() {
		return mHeight;
	}

	public int getIntHeight() {
		return mIntHeight;
	}

	@Override
	public String toString() {
		return String.format(
			"link: mContentType=%s, mPath=%s, mRel=%s, mWidth=%s, mHeight=%s",
		    mContentType, mPath, mRel, mWidth, mHeight);
	}
}
