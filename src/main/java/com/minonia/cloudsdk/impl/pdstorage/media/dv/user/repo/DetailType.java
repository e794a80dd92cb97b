/*
 * Holds one name and value pair that describes a media item. The constants are the names used for
 * such details, from height and width to artist, title and content permissions. Nothing links the
 * constants to the fields, and the class offers no setters.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;

public class DetailType {

    public static final String HEIGHT = "Height";

    public static final String WIDTH = "Width";
	
	public static final String ATTRIB_TRACK = "Track";

	public static final String ATTRIB_GENRE = "Genre";

	public static final String ATTRIB_DURATION = "Duration";

	public static final String ATTRIB_MIME_TYPE = "Mime-Type";

	public static final String ATTRIB_YEAR = "Year";

	public static final String ATTRIB_ALBUM = "Album";

	public static final String ATTRIB_TITLE = "Title";

	public static final String ATTRIB_ARTIST = "Artist";

    public static final String ATTRIB_CONTENT_PERMISSIONS = "ContentPermissions";

    public static final String ATTRIB_CONTENT_PERMISSIONS_DETAIL = "ContentPermissionsDetail";

	
	protected String mName;
	
	protected String mValue;

	/**
	 * Both arguments are stored as given, nulls included. There is no check that the name is one
	 * of the constants above.
	 */
	public DetailType(String name, String value) {
		this.mName = name;
		this.mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

}
