/*
 * Holds the type, subtype, count and a sample Resource for one group of share items, and maps them
 * to property names for CSObject's serialization. There are no setters, so the fields are filled
 * only through setProperty and read back through the getters. getPropertyInfo gives sample the
 * type Resource, a nested model object, while the other three are declared as String or Integer
 * values.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * Summary of the resources of one type and subtype in a share: how many there are and one sample
 * resource, {@code <resourceSummaryGroup><type/><subType/><count/><sample>...</sample></resourceSummaryGroup>}.
 * A groupspace share names its repository in a group of type "repo" whose sample's resourceId is
 * the repository id.
 */
public class ResourceSummaryGroup extends CSObject {

    private static final String[] propertyNames = {"type", "subType", "count", "sample"};

    protected String type;
    protected String subType;
    /**
     * Stays null until setProperty stores a count; unboxing getCount before then throws
     * NullPointerException.
     */
    protected Integer count;
    protected Resource sample;

    public ResourceSummaryGroup() {
        _className = "ResourceSummaryGroup";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final String getType() {
        return type;
    }

    public final String getSubType() {
        return subType;
    }

    public final Integer getCount() {
        return count;
    }

    public final Resource getSample() {
        return sample;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("type".equals(name)) {
            type = (String) obj;
        } else if ("subType".equals(name)) {
            subType = (String) obj;
        } else if ("count".equals(name)) {
            // Needs an Integer object; a Long or String value fails this cast.
            count = (Integer) obj;
        } else if ("sample".equals(name)) {
            // The given Resource is stored as a reference, not copied, so later changes to it show
            // through getSample.
            sample = (Resource) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("type".equals(name)) {
            return type;
        } else if ("subType".equals(name)) {
            return subType;
        } else if ("count".equals(name)) {
            return count;
        } else if ("sample".equals(name)) {
            return sample;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.ResourceSummaryGroup";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // type and subType share one branch because both are String elements; the name is copied
        // from the argument.
        if ("type".equals(propertyName) || "subType".equals(propertyName)) {
            info.name = propertyName;
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("count".equals(propertyName)) {
            info.name = "count";
            info.type = "java.lang.Integer";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("sample".equals(propertyName)) {
            info.name = "sample";
            info.type = "com.bridato.lcc.cs.model.Resource";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
