/*
 * Home-screen item for a shared resource, with title, date, link, owner, description, caption and
 * thumbnail. Its key, equality and text all come from the title. Resource type, subtype and count
 * are read from the wrapped ShareResourceDescriptionItem.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

import java.util.Date;

public class Share extends Base {

	private final Date date;
	/**
	 * Stored from the constructor parameter pictureUrls.
	 */
	private final Thumbnail thumbnail;
	final String title;
	final String url;
	final ShareResourceDescriptionItem resourceDescription;
	String caption;
	private String description;
	final User owner;

	public Share(String title, Date date, String url, User owner,
			ShareResourceDescriptionItem resourceDescription,
			String description, String caption, Thumbnail pictureUrls) {
		super(ContainerType.shares);
		this.date = date;
		this.title = title;
		this.url = url;
		this.owner = owner;
		this.resourceDescription = resourceDescription;
		this.description = description;
		this.caption = caption;
		this.thumbnail = pictureUrls;
	}

	public final Date getDate() {
		return date;
	}

	public final String getTitle() {
		return title;
	}

	@Override
	public final String getKey() {
		return title;
	}

	public final ShareResourceDescriptionItem getResourceDescription() {
		return resourceDescription;
	}
	@Override
	  public boolean equals(Object o) {
	    // Equality uses the title alone, so two shares with the same title but different dates or
	    // links compare equal.
	    return (o instanceof Share) ? (( Share )o).title.equals(title) : super.equals( o );
	  }
	@Override
	public String toString() {
		return title;
	}

	public final Thumbnail getThumbnail() {
		return this.thumbnail;
	}

	public final String getResourceType() {
		return this.resourceDescription.getType();
	}

	public final void setResourceType(String resourceType) {
		// Changes the type on the description object itself, so anyone holding that same object
		// sees the change.
		this.resourceDescription.setType(resourceType);
	}

	public final String getResourceSubType() {
		return this.resourceDescription.getSubType();
	}

	public final int getResourceCount() {
		return this.resourceDescription.getCount();
	}

	public final String getCaption() {
		return caption;
	}

	public final User getOwner() {
		return owner;
	}

	/**
	 * The caption and the resource type are the only values a setter can change after
	 * construction.
	 */
	public final void setCaption(String caption) {
		this.caption = caption;
	}
}
