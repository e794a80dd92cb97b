/*
 * Turns the playlist definitions fetched by CollectionCog's load into Album objects and groups
 * them by the time interval their date falls in. CollectionCog.load runs the query with the
 * "GALLERY_ALBUMS" item type and passes the definitions to processDefinitions. processDefinitions
 * builds each album with a group description from the description factory and with thumbnails
 * resolved through the shared buildThumbnails. The grouped result is read through getAlbums.
 * Nothing here clears the map, so entries pile up across load calls on the same instance.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinition;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract$File;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumCog extends CollectionCog {

    static final String TAG2 = "Homescreen." + AlbumCog.class.getSimpleName();

    /**
     * Albums keyed by the interval that Utils.getIntervalOf returns for their date; each list
     * keeps the order in which the definitions arrived.
     */
    final Map<TimeInterval, List<Album>> albums;

    public AlbumCog(Context context, Log log, PlaylistDefinitionManager definitionManager, QueryMapper queryMapper, VaultContract vaultContract,
            ApiConfigManager configManager, ThumbnailCacheManager thumbnailCacheManager, RemoteDescriptionFactory descriptionFactory, int pageSize) {
        // The given page size is passed to the superclass, so each load requests and keeps at most
        // that many albums.
        super(context, log, definitionManager, queryMapper, vaultContract, configManager, thumbnailCacheManager, descriptionFactory, pageSize);
        albums = new HashMap<TimeInterval, List<Album>>();
    }

    /**
     * Returns how many albums were kept, and stops at pageSize. With pageSize 2 and definitions
     * [valid, empty, valid, valid], it builds two albums, breaks on the third definition and
     * returns 2. Skipped definitions do not count toward the limit.
     */
    @Override protected final int processDefinitions(List<PlaylistDefinition> definitions, final VaultContract$File fileTable, final int pageSize,
            final Cog$Callback callback) {
        int c = 0;
        for (PlaylistDefinition definition : definitions) {
            int count;
            Album album;
            // A definition with no items or a count of zero yields no album, so it is neither
            // grouped, counted nor reported to the callback.
            if (!definition.getItems().isEmpty() && (count = Integer.valueOf(definition.getCount()).intValue()) != 0) {
                Date date = definition.getDate();
                String name = definition.getName();
                GroupDescriptionItem descriptionItem = descriptionFactory.createGroupDescriptionItem(definition);
                String id = definition.getId();
                List<Thumbnail> thumbnails = buildThumbnails(definition.getThumbnailPaths(), fileTable);
                Map<String, String> attributes = definition.getAttributes();
                boolean smart = false;
                // Without attributes, or with any category other than the two checked below, the
                // album stays not smart.
                if (attributes != null) {
                    String category = attributes.get("Category");
                    // smart albums and smart folders are both flagged as smart
                    smart = "SmartAlbum".equalsIgnoreCase(category) || "SmartFolder".equalsIgnoreCase(category);
                }
                album = new Album(name, count, date, id, thumbnails, descriptionItem, smart);
            } else {
                album = null;
            }
            if (album != null) {
                // An album whose date maps to no interval is left out of the map, but it is still
                // counted below and still reported to the callback.
                TimeInterval interval = Utils.getIntervalOf(album.getDate());
                if (interval != null) {
                    if (!albums.containsKey(interval)) {
                        albums.put(interval, new ArrayList<Album>());
                    }
                    albums.get(interval).add(album);
                }
                c++;
                if (callback != null) {
                    callback.onItemProcessed();
                }
            }
            if (c == pageSize) {
                break;
            }
        }
        return c;
    }

    @Override protected final String getItemType() {
        // Item type sent in the list query, so the fetched definitions are the album kind.
        return "GALLERY_ALBUMS";
    }

    /**
     * Returns the map itself rather than a copy, so callers also see albums added by later loads.
     */
    public final Map<TimeInterval, List<Album>> getAlbums() {
        return this.albums;
    }
}
