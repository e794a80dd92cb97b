package com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An album or playlist of the vault as the DV-ext service defines it: its id, name, creation
 * date, system attributes (such as Category) and the vault paths of its items, each starting
 * with "/".
 */
public class PlaylistDefinition {

    private final String id;
    private final String name;
    private final Date date;
    private final List<String> items;
    private final Map<String, String> attributes;

    public PlaylistDefinition(String id, String name, Date date, List<String> items, Map<String, String> attributes) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.items = items != null ? items : new ArrayList<String>();
        this.attributes = attributes;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final Date getDate() {
        return date;
    }

    /**
     * The vault paths of the items, for example "/Photos/Trip/a.jpg".
     */
    public final List<String> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * The number of items, as text.
     */
    public final String getCount() {
        return String.valueOf(items.size());
    }

    /**
     * The items whose thumbnails represent the definition: all of them, in order (the caller takes
     * as many as it shows).
     */
    public final List<String> getThumbnailPaths() {
        return getItems();
    }

    /**
     * The system attributes; null when the service sent none.
     */
    public final Map<String, String> getAttributes() {
        return attributes;
    }
}
