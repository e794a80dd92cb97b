/*
 * Holds one member record as plain fields and exposes it two ways: typed getters and setters, and
 * a name-keyed interface that can be driven by property name alone. setProperty, getProperty and
 * getPropertyInfo are each an if-else chain over the fifteen names listed in NAMES, and any name
 * that is not matched is handed to the superclass. Scalar properties overwrite their field, while
 * "tag" is a list property whose values accumulate in tagList one call at a time. Adding or
 * renaming a property means changing the three chains and NAMES together, or one side will stop
 * seeing it.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Every field starts null except tagList, so the getter for a property that was never set returns
 * null; callers must handle null for each, including the Boolean flag.
 */
public class Member extends CSObject {

    protected String uid;
    protected String userUid;
    protected String firstName;
    protected String lastName;
    protected String phoneNumber;
    protected String email;
    /**
     * Created with the object and not reassigned anywhere in this class, so it is never null.
     * There is no setter; entries arrive only through setProperty("tag", ...) or by changing the
     * Vector that getTagList returns.
     */
    protected Vector tagList = new Vector();
    protected String contactId;
    protected String groupId;
    protected String permissions;
    /**
     * A Boolean object rather than a boolean, so it can hold null for a value that was never set,
     * as well as true and false.
     */
    protected Boolean viewedSinceShareLastModified;
    protected String membershipStatus;
    protected Response notificationResponse;
    protected Response pushNotificationResponse;
    protected String inviteKey;

    /**
     * Stamps the inherited class-name and namespace fields. The namespace string is the same one
     * getPropertyInfo reports, so the two must be changed together.
     */
    public Member() {
        _className = "Member";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String _uid) {
        this.uid = _uid;
    }

    public String getUserUid() {
        return this.userUid;
    }

    public void setUserUid(String _userUid) {
        this.userUid = _userUid;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String _firstName) {
        this.firstName = _firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String _lastName) {
        this.lastName = _lastName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String _phoneNumber) {
        this.phoneNumber = _phoneNumber;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String _email) {
        this.email = _email;
    }

    /**
     * Returns the live Vector, not a copy. Elements the caller adds or removes change this
     * member's tags and what getProperty("tag") returns.
     */
    public Vector getTagList() {
        return this.tagList;
    }

    public String getContactId() {
        return this.contactId;
    }

    public void setContactId(String _contactId) {
        this.contactId = _contactId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String _groupId) {
        this.groupId = _groupId;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public void setPermissions(String _permissions) {
        this.permissions = _permissions;
    }

    /**
     * Returns the wrapper as stored, so the result may be null; unboxing it into a boolean without
     * a null check throws NullPointerException.
     */
    public Boolean isViewedSinceShareLastModified() {
        return this.viewedSinceShareLastModified;
    }

    public void setViewedSinceShareLastModified(Boolean _viewedSinceShareLastModified) {
        this.viewedSinceShareLastModified = _viewedSinceShareLastModified;
    }

    public String getMembershipStatus() {
        return this.membershipStatus;
    }

    public void setMembershipStatus(String _membershipStatus) {
        this.membershipStatus = _membershipStatus;
    }

    public Response getNotificationResponse() {
        return this.notificationResponse;
    }

    public void setNotificationResponse(Response _notificationResponse) {
        this.notificationResponse = _notificationResponse;
    }

    public Response getPushNotificationResponse() {
        return this.pushNotificationResponse;
    }

    public void setPushNotificationResponse(Response _pushNotificationResponse) {
        this.pushNotificationResponse = _pushNotificationResponse;
    }

    public String getInviteKey() {
        return this.inviteKey;
    }

    public void setInviteKey(String _inviteKey) {
        this.inviteKey = _inviteKey;
    }

    /**
     * Stores one value by property name. Each scalar branch casts obj to the field's type, so a
     * value of any other type throws ClassCastException, while null passes the cast and clears the
     * field. For example, setProperty("email", "x") sets email, and a later setProperty("email",
     * null) makes getEmail() return null again.
     */
    @Override
    public void setProperty(String name, Object obj) {
        if ("uid".equals(name)) {
            setUid((String) obj);
        } else if ("userUid".equals(name)) {
            setUserUid((String) obj);
        } else if ("firstName".equals(name)) {
            setFirstName((String) obj);
        } else if ("lastName".equals(name)) {
            setLastName((String) obj);
        } else if ("phoneNumber".equals(name)) {
            setPhoneNumber((String) obj);
        } else if ("email".equals(name)) {
            setEmail((String) obj);
        } else if ("tag".equals(name)) {
            // Appends instead of replacing, with no cast and no duplicate check. Calls with "red"
            // and then "red" leave tagList holding two entries, and a null obj is stored as a null
            // element.
            tagList.addElement(obj);
        } else if ("contactId".equals(name)) {
            setContactId((String) obj);
        } else if ("groupId".equals(name)) {
            setGroupId((String) obj);
        } else if ("permissions".equals(name)) {
            setPermissions((String) obj);
        } else if ("viewedSinceShareLastModified".equals(name)) {
            setViewedSinceShareLastModified((Boolean) obj);
        } else if ("membershipStatus".equals(name)) {
            setMembershipStatus((String) obj);
        } else if ("notificationResponse".equals(name)) {
            setNotificationResponse((Response) obj);
        } else if ("pushNotificationResponse".equals(name)) {
            setPushNotificationResponse((Response) obj);
        } else if ("inviteKey".equals(name)) {
            setInviteKey((String) obj);
        } else {
            // Names outside the fifteen above, including misspellings, fall through to the
            // superclass rather than being rejected here.
            super.setProperty(name, obj);
        }
    }

    /**
     * Reads one value by property name and mirrors setProperty. Scalar names return the field
     * through its getter, possibly null, boxed as Object.
     */
    @Override
    public Object getProperty(String name) {
        if ("uid".equals(name)) {
            return getUid();
        } else if ("userUid".equals(name)) {
            return getUserUid();
        } else if ("firstName".equals(name)) {
            return getFirstName();
        } else if ("lastName".equals(name)) {
            return getLastName();
        } else if ("phoneNumber".equals(name)) {
            return getPhoneNumber();
        } else if ("email".equals(name)) {
            return getEmail();
        } else if ("tag".equals(name)) {
            // Returns the whole tag Vector, not a single element, so a name that was set
            // repeatedly is read back as one list. After tags "a" and "b" were set, this yields a
            // Vector of size 2.
            return tagList;
        } else if ("contactId".equals(name)) {
            return getContactId();
        } else if ("groupId".equals(name)) {
            return getGroupId();
        } else if ("permissions".equals(name)) {
            return getPermissions();
        } else if ("viewedSinceShareLastModified".equals(name)) {
            return isViewedSinceShareLastModified();
        } else if ("membershipStatus".equals(name)) {
            return getMembershipStatus();
        } else if ("notificationResponse".equals(name)) {
            return getNotificationResponse();
        } else if ("pushNotificationResponse".equals(name)) {
            return getPushNotificationResponse();
        } else if ("inviteKey".equals(name)) {
            return getInviteKey();
        } else {
            return super.getProperty(name);
        }
    }

    /**
     * Describes one property for the serializer: its wire name, its Java type and, for lists, the
     * element type. Every property here uses the same flags value, FLAGS_ELEMENT.
     */
    @Override
    public void getPropertyInfo(java.lang.String propertyName,
            PropertyInfo info) {
        // Written before the name is matched, so a name handed on to the superclass at the end
        // reaches it with this class's name and namespace already in info.
        info.declaringClassName = "com.bridato.lcc.cs.model.Member";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("uid".equals(propertyName)) {
            info.name = "uid";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("userUid".equals(propertyName)) {
            info.name = "userUid";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("firstName".equals(propertyName)) {
            info.name = "firstName";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("lastName".equals(propertyName)) {
            info.name = "lastName";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("phoneNumber".equals(propertyName)) {
            info.name = "phoneNumber";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("email".equals(propertyName)) {
            info.name = "email";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("tag".equals(propertyName)) {
            info.name = "tag";

            // This is the only list property in this class. The Vector type plus an element type
            // of String describe each repeated tag as one string, matching the single values that
            // setProperty appends.
            info.type = "java.util.Vector";
            info.elementType = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("contactId".equals(propertyName)) {
            info.name = "contactId";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("groupId".equals(propertyName)) {
            info.name = "groupId";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("permissions".equals(propertyName)) {
            info.name = "permissions";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("viewedSinceShareLastModified".equals(propertyName)) {
            info.name = "viewedSinceShareLastModified";

            info.type = "java.lang.Boolean";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("membershipStatus".equals(propertyName)) {
            info.name = "membershipStatus";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("notificationResponse".equals(propertyName)) {
            info.name = "notificationResponse";

            // Declares the nested Response class by its fully qualified name. Whatever value
            // setProperty later receives for this name must be a Response, or the cast there
            // fails.
            info.type = "com.bridato.lcc.cs.model.Response";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("pushNotificationResponse".equals(propertyName)) {
            info.name = "pushNotificationResponse";

            info.type = "com.bridato.lcc.cs.model.Response";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("inviteKey".equals(propertyName)) {
            info.name = "inviteKey";

            info.type = "java.lang.String";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Lists every property name this class handles, in field declaration order. The same static
     * array is returned to every caller of getNames, so callers must not write into it.
     */
    private static final String[] NAMES = { "uid", "userUid", "firstName", "lastName", "phoneNumber", "email", "tag", "contactId", "groupId", "permissions", "viewedSinceShareLastModified", "membershipStatus", "notificationResponse", "pushNotificationResponse", "inviteKey" };

    @Override
    public String[] getNames() {
        return NAMES;
    }
}
