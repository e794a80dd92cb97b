/*
 * Runs a shared paged query for playlist-style collections and hands the returned definitions to a
 * subclass, which turns them into containers. load builds a list query for the subclass's item
 * type, starting at item 1, and maps it to playlist-definition parameters with expired entries
 * hidden. It then fetches the definitions and passes them to processDefinitions along with a fresh
 * file-table contract. Subclasses call buildThumbnails to resolve up to four thumbnail paths to
 * local file rows through the content resolver. When the query has finished or failed, load
 * signals the callback.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinition;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinitions;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract$File;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionCog extends Cog {

    static final String TAG = "Homescreen." + CollectionCog.class.getSimpleName();

    final PlaylistDefinitionManager definitionManager;

    /**
     * Fallback count that loadItems returns when nothing is fetched or the fetch throws. It starts
     * at -1 and is static, so every instance shares it.
     */
    protected static int lastResultCount = -1;
    protected final RemoteDescriptionFactory descriptionFactory;

    final VaultContract vaultContract;
    final QueryMapper queryMapper;
    /**
     * Page size that is both sent in the query and used as the cap on how many definitions are
     * kept.
     */
    final int pageSize;

    public CollectionCog(Context context, Log log, PlaylistDefinitionManager definitionManager, QueryMapper queryMapper, VaultContract vaultContract,
            ApiConfigManager configManager, ThumbnailCacheManager thumbnailCacheManager, RemoteDescriptionFactory descriptionFactory, int pageSize) {
        super(context, configManager, thumbnailCacheManager, log);
        this.definitionManager = definitionManager;
        this.queryMapper = queryMapper;
        this.vaultContract = vaultContract;
        this.pageSize = pageSize;
        this.descriptionFactory = descriptionFactory;
    }

    /**
     * Returns only after loadItems has finished. onCogLoaded fires even when the fetch failed or
     * returned nothing, so it marks completion, not success.
     */
    public final void load(Cog$Callback callback) {
        loadItems(pageSize, callback);
        if (callback != null) {
            callback.onCogLoaded();
        }
    }

    /**
     * Implementations build containers from the definitions, call onItemProcessed for each one
     * they keep, and return how many they kept, at most pageSize.
     */
    protected abstract int processDefinitions(List<PlaylistDefinition> definitions, VaultContract$File fileTable, int pageSize, Cog$Callback callback);

    protected abstract String getItemType();

    /**
     * Returns the count from processDefinitions. It returns lastResultCount instead when the
     * definition manager or the fetched result is null, or when any exception is thrown along the
     * way.
     */
    private int loadItems(int pageSize, Cog$Callback callback) {
        int c = lastResultCount;
        try {
            if (definitionManager != null) {
                ListQueryDto queryDto = new ListQueryDto();
                queryDto.setTypeOfItem(getItemType());
                // The query always asks for the first page, starting at item 1.
                queryDto.setStartItem(1);
                queryDto.setPageSize(this.pageSize);
                PlaylistDefinitionParameters parameters = queryMapper.toPlaylistDefinitionParameters(queryDto);
                parameters.setHideExpired(true);
                PlaylistDefinitions playlistDefinitions = definitionManager.getPlaylistDefinitions(parameters);
                if (playlistDefinitions != null) {
                    c = processDefinitions(playlistDefinitions.getDefinitions(), new VaultContract$File(vaultContract), pageSize, callback);
                }
            }
        } catch (Exception e) {
            c = lastResultCount;
        }
        return c;
    }

    /**
     * Each path must contain a '/'. The name is the text after the last slash, and the parent runs
     * from the first slash up to the last one: "/Photos/Trip/a.jpg" gives name "a.jpg" and parent
     * "/Photos/Trip".
     */
    protected final List<Thumbnail> buildThumbnails(final List<String> thumbnailPath, final VaultContract$File fileTable) {
        List<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
        for (String thmbPath : thumbnailPath) {
            String name = thmbPath.substring(thmbPath.lastIndexOf("/") + 1);
            String parent = thmbPath.substring(thmbPath.indexOf("/"), thmbPath.lastIndexOf("/"));
            // A file at the root, such as "/a.jpg", leaves an empty parent, which is replaced by
            // "/" so that it matches the root's parentPath.
            if (parent.equals("")) {
                parent = "/";
            }
            ContentResolver contentResolver = context.getContentResolver();
            final String where = "name=? AND parentPath=?";
            String[] selectionArgs = { name, parent };
            Cursor c = contentResolver.query(fileTable.getContentUri(), null, where, selectionArgs, null);
            if (c != null) {
                // Only the first matching row is used. A path with no row adds no thumbnail and
                // does not count toward the limit of four.
                if (c.moveToNext()) {
                    String contentToken = c.getString(c.getColumnIndex("contentToken"));
                    int mediaType = c.getInt(c.getColumnIndex("mediaType"));
                    // mediaType 2 maps to audio and 3 to video; every other value falls back to
                    // photo.
                    ThumbnailLinkBuilderImpl$MediaType mType = ThumbnailLinkBuilderImpl$MediaType.PHOTO;
                    if (mediaType == 2) {
                        mType = ThumbnailLinkBuilderImpl$MediaType.AUDIO;
                    } else if (mediaType == 3) {
                        mType = ThumbnailLinkBuilderImpl$MediaType.VIDEO;
                    }
                    Thumbnail thumbnail = new Thumbnail(contentToken, mType, thumbnailCacheManager, configManager, log);
                    thumbnails.add(thumbnail);
                }
                c.close();
            }
            // Stops once four thumbnails are built, even if more paths remain.
            if (4 == thumbnails.size()) {
                break;
            }
        }
        return thumbnails;
    }
}
