/*
 * Plain bean that describes one playlist: its uid, name, type, creation date, email and item
 * paths, three string lists of repository names, item names and repository paths, and a map of
 * system attributes. The three string lists start as empty ArrayLists, so callers can add to them
 * straight away. The path list and the attribute map start as null. Getters return the stored
 * collections themselves, so changes made through them show up in this object.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlaylistDefinition {

    private Date mCreationDate;

	private String mUid;

	private String mName;

	private String mType;

	/**
	 * Null until setPath is called, unlike the string lists below, which are created up front.
	 */
	private List<Path> mPath;
	
	private String mEmail;

	/**
	 * Setters replace the list reference. Passing null makes the getter return null instead of an
	 * empty list.
	 */
	private List<String> mRepoName = new ArrayList<String>();
	
	private List<String> mItemsName = new ArrayList<String>(); 
	
	private List<String> mReposPath = new ArrayList<String>(); 
	
	/**
	 * Null until setSystemAttributes is called. The map is stored by reference.
	 */
	private Map<String,String> mSystemAttributes;

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

	public String getUid() {
		return mUid;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public List<Path> getPath() {
		return mPath;
	}

	public void setPath(List<Path> mPath) {
		this.mPath = mPath;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public List<String> getRepoName() {
		return mRepoName;
	}

	public void setRepoName(List<String> mRepoName) {
		this.mRepoName = mRepoName;
	}

	public List<String> getItemsName() {
		return mItemsName;
	}

	public void setItemsName(List<String> itemsName) {
		this.mItemsName = itemsName;
	}

	public List<String> getReposPath() {
		return mReposPath;
	}

	public void setReposPath(List<String> reposPath) {
		this.mReposPath = reposPath;
	}

	public void setSystemAttributes(Map<String,String> systemAttributes) {
		this.mSystemAttributes = systemAttributes;
	} 

	public Map<String,String> getSystemAttributes() {
		return mSystemAttributes;
	}
}
