/*
 * Holds one share record with typed accessors and a name-keyed property interface. setProperty,
 * getProperty and getPropertyInfo each switch on the twenty names in propertyNames, and names they
 * do not match go to the superclass. Four names are list properties: "link", "resource", "member"
 * and "resourceSummaryGroup". Their values are appended to Vectors one element per call, while
 * every other name overwrites a single field. Through a typed setter only notificationMessage,
 * expiresIn and visibility can be changed; every other field is written by setProperty.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * Every accessor is final, so a subclass can add properties through the name-keyed chains but
 * cannot change what these getters and setters return or store.
 */
public class Share extends CSObject {

    /**
     * The Vectors are created at construction and not reassigned in this class, so their getters
     * never return null; a list that was never filled is simply empty.
     */
    protected Vector links = new Vector();
	protected String uid;
	protected String name;
	protected User owner;
	protected User sharer;
	protected Vector resources = new Vector();
	/**
	 * Stored as received and not derived from resources.size(); nothing here keeps the two values
	 * in step.
	 */
	protected Integer totalResourceCount;
	protected Vector members = new Vector();
	/**
	 * Independent of members.size() in the same way. After two "member" calls and totalMemberCount
	 * set to 50, getMembers().size() is 2 while getTotalMemberCount() is 50.
	 */
	protected Integer totalMemberCount;
	protected String notificationMessage;
	protected String permissions;
	/**
	 * expiresIn and expirationDate are separate fields. Setting one through setExpiresIn or
	 * setProperty does not compute or clear the other.
	 */
	protected Integer expiresIn;
	/**
	 * Date properties arrive as java.util.Date objects. setProperty casts them rather than
	 * parsing, so any text form must be converted before it gets here.
	 */
	protected Date expirationDate;
	protected Date creationDate;
	protected Date lastModifiedDate;
	protected Date inboundLastModifiedDate;
	protected String visibility;
	protected String publicInviteKey;
	protected Vector resourceSummaryGroup = new Vector();
	protected Boolean viewedSinceShareLastModified;

    /**
     * Stamps the inherited class-name and namespace fields with the same namespace that
     * getPropertyInfo reports; change the two together.
     */
    public Share() {
        _className = "Share";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * Returns the live Vector, so changes the caller makes affect this share directly. The same
     * holds for every Vector getter below.
     */
    public final Vector getLinks() {
       return this.links;
    }

	public final String getUid() {
		return this.uid;
	}

	public final String getName() {
		return this.name;
	}

	public final User getOwner() {
		return this.owner;
	}

	public final User getSharer() {
		return this.sharer;
	}

	public final Vector getResources() {
		return this.resources;
	}

	public final Integer getTotalResourceCount() {
		return this.totalResourceCount;
	}

	public final Vector getMembers() {
		return this.members;
	}

	public final Integer getTotalMemberCount() {
		return this.totalMemberCount;
	}

	public final String getNotificationMessage() {
		return this.notificationMessage;
	}

	/**
	 * Assigns the same field that setProperty("notificationMessage", ...) writes, so whichever
	 * call runs last wins.
	 */
	public final void setNotificationMessage(String _notificationMessage) {
		this.notificationMessage = _notificationMessage;
	}

	public final String getPermissions() {
		return this.permissions;
	}

	public final Integer getExpiresIn() {
		return this.expiresIn;
	}

	public final void setExpiresIn(Integer _expiresIn) {
		this.expiresIn = _expiresIn;
	}

	public final Date getExpirationDate() {
		return this.expirationDate;
	}

	public final Date getCreationDate() {
		return this.creationDate;
	}

	public final Date getLastModifiedDate() {
		return this.lastModifiedDate;
	}

	public final Date getInboundLastModifiedDate() {
		return this.inboundLastModifiedDate;
	}

	public final String getVisibility() {
		return this.visibility;
	}

	public final void setVisibility(String _visibility) {
		this.visibility = _visibility;
	}

	public final String getPublicInviteKey() {
		return this.publicInviteKey;
	}

	public final Vector getResourceSummaryGroup() {
		return this.resourceSummaryGroup;
	}

	/**
	 * May return null when the flag was never set, so unboxing the result without a check throws
	 * NullPointerException.
	 */
	public final Boolean isViewedSinceShareLastModified() {
		return this.viewedSinceShareLastModified;
	}

    /**
     * Scalar branches assign fields directly instead of calling the setters. A value of the wrong
     * type throws ClassCastException at the cast, and null clears the field.
     */
    @Override
    public void setProperty(String name, Object obj) {
        // The property name is singular while the field is plural. Three setProperty("link", x)
        // calls leave links with three entries in call order, with duplicates kept.
        if ("link".equals(name)) {
            links.addElement(obj);
        } else if ("uid".equals(name)) {
            this.uid = (String) obj;
        } else if ("name".equals(name)) {
            this.name = (String) obj;
		} else if ("owner".equals(name)) {
            this.owner = (User) obj;
        } else if ("sharer".equals(name)) {
            this.sharer = (User) obj;
        } else if ("resource".equals(name)) {
            resources.addElement(obj);
        } else if ("totalResourceCount".equals(name)) {
            this.totalResourceCount = (Integer) obj;
        } else if ("member".equals(name)) {
            members.addElement(obj);
        } else if ("totalMemberCount".equals(name)) {
            this.totalMemberCount = (Integer) obj;
        } else if ("notificationMessage".equals(name)) {
            this.notificationMessage = (String) obj;
        } else if ("permissions".equals(name)) {
            this.permissions = (String) obj;
        } else if ("expiresIn".equals(name)) {
            this.expiresIn = (Integer) obj;
        } else if ("expirationDate".equals(name)) {
            this.expirationDate = (Date) obj;
        } else if ("creationDate".equals(name)) {
            this.creationDate = (Date) obj;
        } else if ("lastModifiedDate".equals(name)) {
            this.lastModifiedDate = (Date) obj;
        } else if ("inboundLastModifiedDate".equals(name)) {
            this.inboundLastModifiedDate = (Date) obj;
        } else if ("visibility".equals(name)) {
            this.visibility = (String) obj;
        } else if ("publicInviteKey".equals(name)) {
            this.publicInviteKey = (String) obj;
        } else if ("resourceSummaryGroup".equals(name)) {
            // Unlike the other list properties, this one uses the same name as its field; it still
            // appends rather than replaces.
            resourceSummaryGroup.addElement(obj);
        } else if ("viewedSinceShareLastModified".equals(name)) {
            this.viewedSinceShareLastModified = (Boolean) obj;
        } else {
            super.setProperty(name,obj);
        }
    }

    /**
     * Reads by the same names that setProperty accepts. List names return the whole Vector, not
     * one element, and scalar names return the field unconverted, possibly null.
     */
    @Override
    public Object getProperty(String name) {
        if ("link".equals(name)) {
            return links;
        } else if ("uid".equals(name)) {
            return this.uid;
        } else if ("name".equals(name)) {
            return this.name;
        } else if ("owner".equals(name)) {
            return this.owner;
        } else if ("sharer".equals(name)) {
            return this.sharer;
        } else if ("resource".equals(name)) {
            return resources;
        } else if ("totalResourceCount".equals(name)) {
            return this.totalResourceCount;
        } else if ("member".equals(name)) {
            return members;
        } else if ("totalMemberCount".equals(name)) {
            return this.totalMemberCount;
        } else if ("notificationMessage".equals(name)) {
            return this.notificationMessage;
        } else if ("permissions".equals(name)) {
            return this.permissions;
        } else if ("expiresIn".equals(name)) {
            return this.expiresIn;
        } else if ("expirationDate".equals(name)) {
            return this.expirationDate;
        } else if ("creationDate".equals(name)) {
            return this.creationDate;
        } else if ("lastModifiedDate".equals(name)) {
            return this.lastModifiedDate;
        } else if ("inboundLastModifiedDate".equals(name)) {
            return this.inboundLastModifiedDate;
        } else if ("visibility".equals(name)) {
            return this.visibility;
        } else if ("publicInviteKey".equals(name)) {
            return this.publicInviteKey;
        } else if ("resourceSummaryGroup".equals(name)) {
            return resourceSummaryGroup;
        } else if ("viewedSinceShareLastModified".equals(name)) {
            return this.viewedSinceShareLastModified;
        } else {
            return super.getProperty(name);
        }
    }

    /**
     * List properties report type Vector plus an elementType naming the model class of each
     * element. All properties use flags value FLAGS_ELEMENT.
     */
    @Override
    public void getPropertyInfo(java.lang.String propertyName,
                                PropertyInfo info)
    {
        // Set before the name is matched, so a name passed on to the superclass reaches it with
        // this class's values already in info.
        info.declaringClassName = "com.bridato.lcc.cs.model.Share";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("link".equals(propertyName)) {
            info.name = "link";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Link";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("uid".equals(propertyName)) {
            info.name = "uid";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("name".equals(propertyName)) {
            info.name = "name";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("owner".equals(propertyName)) {
            info.name = "owner";

            // owner and sharer are single nested User objects, not lists, so no element type is
            // given and setProperty replaces the value rather than appending it.
            info.type = "com.bridato.lcc.cs.model.User";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("sharer".equals(propertyName)) {
            info.name = "sharer";

            info.type = "com.bridato.lcc.cs.model.User";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("resource".equals(propertyName)) {
            info.name = "resource";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Resource";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("totalResourceCount".equals(propertyName)) {
            // Counts are declared as Integer, the same type setProperty casts to; supplying any
            // other numeric type, such as Long, fails that cast.
            info.name = "totalResourceCount";

            info.type = "java.lang.Integer";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("member".equals(propertyName)) {
            info.name = "member";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Member";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("totalMemberCount".equals(propertyName)) {
            info.name = "totalMemberCount";

            info.type = "java.lang.Integer";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("notificationMessage".equals(propertyName)) {
            info.name = "notificationMessage";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("permissions".equals(propertyName)) {
            info.name = "permissions";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("expiresIn".equals(propertyName)) {
            info.name = "expiresIn";

            info.type = "java.lang.Integer";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("expirationDate".equals(propertyName)) {
            info.name = "expirationDate";

            // Each date property is declared as java.util.Date, the only type its setProperty
            // branch accepts.
            info.type = "java.util.Date";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("creationDate".equals(propertyName)) {
            info.name = "creationDate";

            info.type = "java.util.Date";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("lastModifiedDate".equals(propertyName)) {
            info.name = "lastModifiedDate";

            info.type = "java.util.Date";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("inboundLastModifiedDate".equals(propertyName)) {
            info.name = "inboundLastModifiedDate";

            info.type = "java.util.Date";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("visibility".equals(propertyName)) {
            info.name = "visibility";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("publicInviteKey".equals(propertyName)) {
            info.name = "publicInviteKey";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("resourceSummaryGroup".equals(propertyName)) {
            info.name = "resourceSummaryGroup";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.ResourceSummaryGroup";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("viewedSinceShareLastModified".equals(propertyName)) {
            info.name = "viewedSinceShareLastModified";

            info.type = "java.lang.Boolean";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Follows the field declaration order, with list properties under their singular names. The
     * array is shared by every caller of getNames, so it must not be modified.
     */
    private static final String[] propertyNames = { "link", "uid", "name", "owner", "sharer", "resource", "totalResourceCount", "member", "totalMemberCount", "notificationMessage", "permissions", "expiresIn", "expirationDate", "creationDate", "lastModifiedDate", "inboundLastModifiedDate", "visibility", "publicInviteKey", "resourceSummaryGroup", "viewedSinceShareLastModified" };

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
