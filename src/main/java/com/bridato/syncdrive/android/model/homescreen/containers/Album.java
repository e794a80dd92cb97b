/*
 * Home-screen album item: display data (name, item count, date, thumbnails) that copyFrom can
 * refresh in place, plus a fixed group key, description and editable flag. Its key and its
 * equality are built from the mutable fields.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.minonia.containers.GroupDescriptionItem;

import java.util.Date;
import java.util.List;

public class Album extends Base {

	private List<Thumbnail> thumbnails;
    private String name;
    private int count;
    private Date date;

	private final String groupKey;

	private final GroupDescriptionItem description;

	private final boolean editable;

	/**
	 * Public construction always types the album as ContainerType.albums; subclasses choose their
	 * type through the protected constructor.
	 */
	public Album(String name, int count, Date date, String groupKey,
			List<Thumbnail> thumbnails, GroupDescriptionItem description,
			boolean editable) {
		this(ContainerType.albums, name, count, date, groupKey, thumbnails, description,
				editable);
	}

	protected Album(ContainerType type, String name, int count, Date date,
			String groupKey, List<Thumbnail> thumbnails, GroupDescriptionItem description,
			boolean editable) {
		super(type);
		this.name = name;
		this.count = count;
		this.thumbnails = thumbnails;
		this.date = date;
		this.groupKey = groupKey;
		this.editable = editable;
		this.description = description;
	}

	/**
	 * Refreshes only name, count, date and thumbnails; group key, description, editable flag and
	 * type keep this album's values. The thumbnail list reference is shared, not copied.
	 */
	public final void copyFrom(Album album) {
        this.name = album.name;
        this.count = album.count;
        this.date = album.date;
        this.thumbnails = album.thumbnails;
    }

    public final String getName() {
        return name;
    }
    
    public final int getCount() {
        return count;
    }
    
    public final List<Thumbnail> getThumbnails() {
        return this.thumbnails;
    }
    
    public final Date getDate() {
        return date;
    }
    
    public final String getGroupKey() {
		return groupKey;
	}
    
    public final GroupDescriptionItem getDescription() {
		return description;
	}
    
	public final boolean isEditable() {
		return editable;
	}

    @Override
    public final String getKey() {
        // The name followed by the date's toString, so two albums with the same name and different
        // dates get distinct keys.
        return name + date.toString();
    }
    @Override
    public String toString() {
    	return type + " : " + name + " : " + count;
    }
    @Override
    public boolean equals(Object o) {
    	if (o instanceof Album) {
    		Album album = (Album) o;
    		// Compares date, count, name and type; thumbnails count only by list size, so
    		// same-sized lists with different thumbnails still compare equal.
    		boolean equal = 
    				date.compareTo(album.date) == 0 && 
    				count == album.count &&
    				name.equals(album.name) &&
    				type == album.type;
    		if (!equal) return false;
    		if (thumbnails.size() != album.thumbnails.size()) return false;
    		return true;
    	}
    	// Base does not override equals, so any non-Album argument compares by identity and gives
    	// false.
    	return super.equals(o);
    }
}
