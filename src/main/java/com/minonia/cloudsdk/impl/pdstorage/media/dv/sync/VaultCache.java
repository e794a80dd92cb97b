/*
 * Reads and updates a local cache of repository and file rows through a ContentResolver, turning
 * file rows into FileNode or FolderNode objects and repository rows into sizes, free space and
 * names. Search text made of "key:value" terms (name, genre, album, artist, parentPath, file,
 * favorite, contentType, and timelineDate or versionCreated ranges) is parsed into SQL selection
 * fragments with matching '?' arguments. Terms of one key are ORed in one group, and the groups
 * are ANDed by buildSelection. search runs a paged row query and then a COUNT(*) query over the
 * same selection, and getFolderInternal lists a folder by searching for rows whose parentPath
 * equals the folder path. Every method closes the cursors it opens, except fullSearch, which
 * returns its open cursor to the caller.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract$File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract$Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.minonia.cloudsdk.utils.ContentPermission;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no mutable state beyond the collaborators set in the constructor, so each call builds its
 * own selection lists and cursors.
 */
public class VaultCache implements SystemAttributeKeys {

    private static final String LOG_TAG = "VaultCache";

    /**
     * These keys serve both as column names and as search keys: "genre" is found in a "genre:Rock"
     * term and matched against the genre column.
     */
    public static final String GENRE_KEY = "genre";
    public static final String ARTIST_KEY = "artist";
    public static final String ALBUM_KEY = "album";
    public static final String FILE = "file";
    public static final String FAVORITE = "favorite";
    public static final String NAME = "name";
    public static final String PARENT_PATH = "parentPath";
    public static final String CONTENT_TYPE_KEY = "contentType";
    /**
     * TYPE_DOCUMENT is tested only against the start of the decoded query. TIMELINE_DATE and
     * VERSION_CREATED end in "[", so processRange finds only terms written as key:[...], never
     * plain key:value terms.
     */
    public static final String TYPE_DOCUMENT = "file:true";
    public static final String TIMELINE_DATE = "timelineDate:[";

    public static final String VERSION_CREATED = "versionCreated:[";

    public static final String REPO_TYPE_GROUPSPACE = "GRP";
    public static final String REPO_TYPE_STANDARD = "DFN";

    /**
     * Each '?' is filled from the argument array in order: repository, then parentPath, then name.
     */
    private static final String GET_FILE_SELECTION = "repository=? and parentPath=? and name=?";

    private static final String GET_FILES_SELECTION = "repository=? and parentPath=?";

    private static final String GET_FILE_SELECTION_SIMPLE = "parentPath=? and name=?";

    private final Log mLog;

    private final ContentResolver mContentResolver;
    private final Converter mConverter;
    /**
     * These supply the content URIs of the repository table and the file table, and every query
     * and update goes through mContentResolver.
     */
    private final VaultContract$Repository mRepository;
    private final VaultContract$File mFile;

    public VaultCache(Log log, ContentResolver contentResolver, Converter converter,
                      VaultContract$Repository repository, VaultContract$File file) {

        mLog = log;
        mContentResolver = contentResolver;
        mConverter = converter;
        mRepository = repository;
        mFile = file;
    }

    /**
     * Cleans up the cursor.
     *
     * @param cursor The cursor to close
     */
    private void safeClose(Cursor cursor) {
        // A null cursor is allowed so that finally blocks can call this when the query was never
        // reached or the provider returned null.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the row the cursor is on and never moves it. Columns are looked up by name, so the
     * cursor must carry every column read here; the callers in this class pass a null projection,
     * which returns all columns.
     */
    private FileNode cursorToFileNode(Cursor cursor) {
        // Only the value 1 gives a FileNode; 0 or any other value builds a FolderNode.
        boolean isFile = cursor.getInt(cursor.getColumnIndex(FILE)) == 1;
        FileNode node = isFile ? new FileNode() : new FolderNode();
        String parentPath = cursor.getString(cursor.getColumnIndex(PARENT_PATH));
        node.setParentPath(new Path(parentPath));
        String name = cursor.getString(cursor.getColumnIndex(NAME));
        node.setName(name);
        node.setExtension(cursor.getString(cursor.getColumnIndex("extension")));
        // This size does not last: processSizeAndPermissions writes it again, using the row's own
        // size for a file and the summed subtree for a folder.
        node.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        String repository = cursor.getString(cursor.getColumnIndex("repository"));
        node.setRepository(repository);

        // Order matters here. For folders this sets lastModified from the newest versionCreated
        // under the folder, but the versionCreated check below runs afterwards and replaces it
        // whenever the folder's own row has a value, so the subtree value remains only when that
        // column is null.
        processSizeAndPermissions(cursor, node, isFile, parentPath, name, repository);

        String contentToken = cursor.getString(cursor.getColumnIndex("contentToken"));
        if (contentToken != null) {
            node.setContentToken(contentToken);
        }
        String checksum = cursor.getString(cursor.getColumnIndex("checksum"));
        if (checksum != null) {
            node.setChecksum(checksum);
        }
        String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        if (mimeType != null) {
            node.setMimeType(mimeType);
        }
        // versionCreated and timelineDate are epoch milliseconds, and a NULL column leaves the
        // node's date unset rather than setting it to epoch 0.
        if (!cursor.isNull(cursor.getColumnIndex("versionCreated"))) {
            node.setLastModified(new Date(cursor.getLong(cursor.getColumnIndex("versionCreated"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("timelineDate"))) {
            node.setTimelineDate(new Date(cursor.getLong(cursor.getColumnIndex("timelineDate"))));
        }
        // The flag is stored as an integer, and only 1 reads as a favorite.
        if (!cursor.isNull(cursor.getColumnIndex(FAVORITE))) {
            node.setFavorite(cursor.getInt(cursor.getColumnIndex(FAVORITE)) == 1);
        }
        // width, height, track and duration are read as strings, and they are set only when the
        // column is not NULL.
        if (!cursor.isNull(cursor.getColumnIndex("width"))) {
            node.setWidth(cursor.getString(cursor.getColumnIndex("width")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("height"))) {
            node.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        }
        // For text columns getString gives null on SQL NULL, so the null checks leave the node's
        // existing values in place.
        String album = cursor.getString(cursor.getColumnIndex(ALBUM_KEY));
        if (album != null) {
            node.setAlbum(album);
        }
        String artist = cursor.getString(cursor.getColumnIndex(ARTIST_KEY));
        if (artist != null) {
            node.setArtist(artist);
        }
        String title = cursor.getString(cursor.getColumnIndex("title"));
        if (title != null) {
            node.setTitle(title);
        }
        if (!cursor.isNull(cursor.getColumnIndex("track"))) {
            node.setTrack(cursor.getString(cursor.getColumnIndex("track")));
        }
        String genre = cursor.getString(cursor.getColumnIndex(GENRE_KEY));
        if (genre != null) {
            node.setGenre(genre);
        }
        if (!cursor.isNull(cursor.getColumnIndex("duration"))) {
            node.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        }
        return node;
    }

    /**
     * Files take size and permission ordinals from their own row. Folders aggregate over every row
     * in the same repository whose parentPath is folderPath or lies below it: the sizes are summed
     * plus 1024, and the highest permission ordinals and the newest versionCreated are taken. A
     * folder "Rock" under "/Music" matches parentPath "/Music/Rock" and any path under
     * "/Music/Rock/".
     */
    private void processSizeAndPermissions(Cursor cursor, FileNode node, boolean isFile, String parentPath, String name, String repository) {
        String cp = null;
        String cpd = null;
        long size = 0L;
        if (isFile) {
            size = cursor.getLong(cursor.getColumnIndex("size"));

            if (!cursor.isNull(cursor.getColumnIndex("contentPermissions"))) {
                // The stored integer is an ordinal of ContentPermission.Permission, and the node
                // keeps the constant's name. An ordinal outside the enum throws
                // ArrayIndexOutOfBoundsException.
                cp = ContentPermission.Permission.values()[cursor.getInt(cursor.getColumnIndex("contentPermissions"))].name();
            }
            if (!cursor.isNull(cursor.getColumnIndex("contentPermissionsDetail"))) {
                cpd = ContentPermission.Detail.values()[cursor.getInt(cursor.getColumnIndex("contentPermissionsDetail"))].name();
            }
        } else {
            // Joins parent and name without doubling the slash: "/Music" and "Rock" give
            // "/Music/Rock", and "/" and "Rock" give "/Rock".
            String folderPath = parentPath;
            if (!parentPath.endsWith("/")) {
                folderPath += "/";
            }
            folderPath += name;
            Cursor sizeCursor = null;
            try {
                // The trailing slash in folderPrefix makes the substr test match
                // "/Music/Rock/Live" but not a sibling such as "/Music/Rocket". SQLite's substr is
                // 1-based, so it compares the leading length(prefix) characters.
                String folderPrefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
                sizeCursor = mContentResolver.query(mFile.getContentUri(),
                        new String[]{"SUM(size)", "MAX(contentPermissions)", "MAX(contentPermissionsDetail)", String.format("MAX(%s)", "versionCreated")},
                        "(" + PARENT_PATH + "=? OR substr(" + PARENT_PATH + ",1,length(?))=?) AND repository=?",
                        new String[]{folderPath, folderPrefix, folderPrefix, repository}, null);
                // An aggregate query without GROUP BY returns one row even when nothing matches.
                // In that case the MAX columns are NULL, so permissions stay null and lastModified
                // is left alone.
                if (sizeCursor != null && sizeCursor.moveToFirst()) {
                    size = sizeCursor.getLong(0);
                    // Add folder's metadata size of 1KB
                    size += 1024;

                    if (!sizeCursor.isNull(1)) {
                        // MAX over the stored ordinals picks the highest constant found anywhere
                        // in the subtree, with the same rule about ordinals as for files.
                        cp = ContentPermission.Permission.values()[sizeCursor.getInt(1)].name();
                    }
                    if (!sizeCursor.isNull(2)) {
                        cpd = ContentPermission.Detail.values()[sizeCursor.getInt(2)].name();
                    }

                    if (!sizeCursor.isNull(3)) {
                        Date dt = new Date(sizeCursor.getLong(3));
                        node.setLastModified(dt);
                    }

                }
            } finally {
                safeClose(sizeCursor);
            }
        }
        // All three setters always run, so a folder with no aggregate row still gets size 0 and
        // null permissions instead of the values copied from its row.
        node.setSize(size);
        node.setContentPermissions(cp);
        node.setContentPermissionsDetail(cpd);
    }

    /**
     * The path is URL-decoded through mConverter and split into its parent and last name, and both
     * must match exactly together with the repository. The first row wins if several match, and
     * the method returns null when none match or the cursor is null. The finally block closes the
     * cursor even if cursorToFileNode throws.
     */
    public FileNode getFile(String repository, Path path) {
        Cursor cursor = null;
        String decodedPath = mConverter.decodeUrl(path.getPath());
        String dirPath = Path.retrieveParentFromPath(decodedPath);
        if (dirPath.length() == 0) {
            // Parent is empty for paths like /a.mp3
            dirPath = "/";
        }
        String fileName = Path.retrieveFileNameFromPath(decodedPath);

        try {
            cursor = mContentResolver.query(mFile.getContentUri(), null, GET_FILE_SELECTION,
                    new String[]{
                            repository,
                            dirPath,
                            fileName
                    }, null);

            if (null != cursor && cursor.moveToFirst()) {
                return cursorToFileNode(cursor);
            }

        } finally {
            safeClose(cursor);
        }

        return null;
    }

    /**
     * Works like the repository form but without a repository condition, so a row from any
     * repository can match. With no sort order, which one comes first is up to the provider.
     */
    public FileNode getFile(Path path) {
        Cursor cursor = null;
        String decodedPath = mConverter.decodeUrl(path.getPath());
        String dirPath = Path.retrieveParentFromPath(decodedPath);
        if (dirPath.length() == 0) {
            // Parent is empty for paths like /a.mp3
            dirPath = "/";
        }
        String fileName = Path.retrieveFileNameFromPath(decodedPath);

        try {
            cursor = mContentResolver.query(mFile.getContentUri(), null, GET_FILE_SELECTION_SIMPLE,
                    new String[]{
                            dirPath,
                            fileName
                    }, null);

            if (null != cursor && cursor.moveToFirst()) {
                return cursorToFileNode(cursor);
            }

        } finally {
            safeClose(cursor);
        }

        return null;
    }

    /**
     * Matches on the parent of the given path, not on the path itself, and builds only the first
     * row, so the result is one node among the entries beside that path, or null when there are
     * none.
     */
    public FileNode getFiles(String repository, Path path) {
        Cursor cursor = null;
        String decodedPath = mConverter.decodeUrl(path.getPath());
        String dirPath = Path.retrieveParentFromPath(decodedPath);
        if (dirPath.length() == 0) {
            // Parent is empty for paths like /a.mp3
            dirPath = "/";
        }
        try {
            cursor = mContentResolver.query(mFile.getContentUri(), null, GET_FILES_SELECTION,
                    new String[]{
                            repository,
                            dirPath
                    }, null);

            if (null != cursor && cursor.moveToFirst()) {
                return cursorToFileNode(cursor);
            }

        } finally {
            safeClose(cursor);
        }

        return null;
    }

    /**
     * Passes an empty repository list, so no repository clause is added and rows from every
     * repository can match.
     */
    public SearchResult search(FolderDetailQueryParameters parameters) {
        return search(new ArrayList<>(), parameters);
    }
    /**
     * Uses SQLite's "offset,count" form with 1-based pages: page 3 with count 20 gives "40,20". A
     * count without a page gives "20", and no count gives null, which means no LIMIT.
     */
    private String getLimit(Integer page, Integer count) {
        String result = null;
        if (page != null && count != null) {
            int offset = (page - 1) * count;
            result = String.valueOf(offset) + "," + count;
        } else if (count != null) {
            result = String.valueOf(count);
        }
        return result;
    }

    /**
     * Adds no document filter of its own; search restricts to documents only when the query starts
     * with "file:true" or typeOfItem is DOCUMENT or DOCUMENT_FAVORITES.
     */
    public SearchResult documentSearch(ItemRepositoryQuery rep, FolderDetailQueryParameters parameters) {
        return search(rep, parameters);
    }

    /**
     * A repository whose name is null adds no repository clause, so the search then covers all
     * repositories.
     */
    public SearchResult search(ItemRepositoryQuery repository, FolderDetailQueryParameters parameters) {
        List<ItemRepositoryQuery> repositories = new ArrayList<>();
        repositories.add(repository);
        return search(repositories, parameters);
    }

    /**
     * Sums the size column over rows picked by the given keys, with one "(repository=? AND
     * column=?)" pair per usable key joined by OR. It returns 0 for a null or empty list, or when
     * every key has an unhandled type.
     */
    public int getFilesSize(List<IPDMediaKey> items) {
        Cursor fileCursor = null;
        long fileSize = 0;
        List<String> selections = new ArrayList<>();
        List<String> selectionsArgs = new ArrayList<>();
        if(items!=null && items.size()>0) {
            boolean first = true;
            String selectClause = null;
            for (IPDMediaKey mediakey : items) {
                String parent = null;
                String pathNameValue = null;
                // A FILE key with an extension matches by name within its repository. A FILE key
                // without an extension, and any FOLDER key, matches rows whose parentPath equals
                // the key's path, which means only the direct contents.
                if (mediakey.getType() == EPDItemType.FILE) {
                    parent = NAME;
                    pathNameValue = Path.retrieveFileNameFromPath(mediakey.getPath());
                    if(TextUtils.isEmpty(Path.retrieveExtension(mediakey.getPath()))){
                        parent = PARENT_PATH;
                        pathNameValue = mediakey.getPath();
                    }
                } else if (mediakey.getType() == EPDItemType.FOLDER) {
                    parent = PARENT_PATH;
                    pathNameValue = mediakey.getPath();
                } else {
                    continue;
                }
                // The cast requires every FILE or FOLDER key to be a PDMediaKey; any other
                // implementation throws ClassCastException.
                String type = ((PDMediaKey)mediakey).getRepository();
                if(first){
                    // With two keys the clause reads "((repository=? AND name=?) OR (repository=?
                    // AND parentPath=?))", and the outer parenthesis is closed after the loop.
                    selectClause = "((repository=? AND " + parent + "=?)";
                    first = false;
                } else {
                    selectClause += " OR (repository=? AND " + parent + "=?)";
                }
                if(!first && type != null && pathNameValue != null) {
                    selectionsArgs.add(type);
                    selectionsArgs.add(pathNameValue);
                }
            }

            // If every key was skipped, first is still true and the query below is not run, so the
            // result is 0.
            selectClause += ")";
            selections.add(selectClause);
            String selection = buildSelection(selections);
            if (!first && !Thread.currentThread().isInterrupted()) {
                try {
                    fileCursor = mContentResolver.query(mFile.getContentUri(), new String[]{"size"}, selection,
                            selectionsArgs.toArray(new String[selectionsArgs.size()]), null);

                    if (null != fileCursor) {
                        mLog.d(LOG_TAG, "getFilesSize, fileCursor.getCount() " + fileCursor.getCount());
                        // An interrupt stops the loop early, and the partial sum is returned.
                        while (fileCursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                            long fileSizeValue = fileCursor.getLong(0);
                            fileSize += fileSizeValue;
                        }
                    }

                } finally {
                    safeClose(fileCursor);
                }
            }
        }
        mLog.d(LOG_TAG, "getFilesSize, return values " + fileSize);
        // The long sum is capped, so a total above 2147483647 bytes comes back as
        // Integer.MAX_VALUE.
        return (int) Math.min(fileSize, Integer.MAX_VALUE);
    }

    /**
     * Builds the same selection, sort and limit as search but returns the open cursor without
     * reading it or counting rows, so the caller must close it. It returns null when the thread is
     * already interrupted or the provider returns null.
     */
    public Cursor fullSearch(List<ItemRepositoryQuery> repositories, FolderDetailQueryParameters parameters) {
        long timing = System.currentTimeMillis();
        Cursor fileCursor = null;
        List<String> selections = new ArrayList<>();
        List<String> selectionsArgs = new ArrayList<>();
        // The search query must not be null. It is decoded through mConverter before any key is
        // looked for.
        String searchQuery = parameters.getSearchQuery().getQuery();
        searchQuery = mConverter.decodeStringWithEscapeCharacters(searchQuery);
        // Each process call appends its fragment and its arguments at the same moment, so the '?'
        // order in the final selection matches selectionsArgs as long as the calls stay in this
        // order.
        processContentTypes(searchQuery, selections, selectionsArgs, null);
        processTimelineDateRanges(searchQuery, selections, selectionsArgs);
        processVersionCreatedRanges(searchQuery, selections, selectionsArgs);

        processQueryElements(searchQuery, NAME, selections, selectionsArgs, false);
        processQueryElements(searchQuery, GENRE_KEY, selections, selectionsArgs, false);
        processQueryElements(searchQuery, ALBUM_KEY, selections, selectionsArgs, false);
        processQueryElements(searchQuery, ARTIST_KEY, selections, selectionsArgs, false);
        processQueryElements(searchQuery, PARENT_PATH, selections, selectionsArgs, false);
        processQueryElements(searchQuery, FILE, selections, selectionsArgs, true);
        processQueryElements(searchQuery, FAVORITE, selections, selectionsArgs, true);

        if (repositories != null && !repositories.isEmpty()) {
            boolean first = true;
            String selectClause = null;

            Iterator<ItemRepositoryQuery> iterator = repositories.iterator();
            while (iterator.hasNext()) {
                // With repositories A, null and B the clause becomes "repository in (?,?)" with
                // arguments A and B; null names are skipped and add no placeholder.
                ItemRepositoryQuery repoName = iterator.next();
                if(first && repoName.getName() != null){
                    selectClause = "repository in (";
                    first = false;
                }
                if(!first && repoName.getName() != null) {
                    selectClause += "?";
                    selectionsArgs.add(repoName.getName());
                    if (iterator.hasNext()) {
                        selectClause += ",";
                    } else {
                        selectClause += ")";
                        selections.add(selectClause);
                    }
                }
            }
            // When the last repository has a null name, the clause is left ending in a comma. For
            // example, A then null gives "repository in (?," and this step turns it into
            // "repository in (?)". When every name is null no repository clause is added.
            if (selectClause != null && selectClause.endsWith(",")) {
                selectClause = selectClause.substring(0, selectClause.length() - 1) + ")";
                selections.add(selectClause);
            }
        }

        // This clause is always ANDed with the others, so a document search still honours any
        // name, date or repository terms.
        if (searchQuery.startsWith(TYPE_DOCUMENT) || "DOCUMENT".equals(parameters.getTypeOfItem()) || "DOCUMENT_FAVORITES".equals(parameters.getTypeOfItem())) {
            selections.add("mediaType=?");
            selectionsArgs.add("4");
        }
        String selection = buildSelection(selections);
        String limit = getLimit(parameters.getPage(), parameters.getCount());
        String limitPart = limit == null ? "" : " LIMIT " + limit;
        // The LIMIT text travels in the sortOrder argument, for example "name COLLATE NOCASE asc
        // LIMIT 40,20".
        String sort = getSort(parameters);
        if (!Thread.currentThread().isInterrupted()) {
            fileCursor = mContentResolver.query(mFile.getContentUri(), null, selection,
                    selectionsArgs.toArray(new String[selectionsArgs.size()]), sort + limitPart);
        } else {
            mLog.d(LOG_TAG,"fullSearch, took: " + (System.currentTimeMillis() - timing) + " ms, repository: " + repositories + ", parameters " + parameters);
        }
        return fileCursor;
    }

    /**
     * Returns one page of matching nodes together with the total number of matches. The selection
     * is built step for step as in fullSearch, so a change to one should be made to both.
     */
    public SearchResult search(List<ItemRepositoryQuery> repositories, FolderDetailQueryParameters parameters) {
        long timing = System.currentTimeMillis();
        Cursor fileCursor = null;
        SearchResult result = new SearchResult();
        List<FileNode> files = new ArrayList<>();
        List<String> selections = new ArrayList<>();
        List<String> selectionsArgs = new ArrayList<>();
        String searchQuery = parameters.getSearchQuery().getQuery();
        searchQuery = mConverter.decodeStringWithEscapeCharacters(searchQuery);
        processContentTypes(searchQuery, selections, selectionsArgs, null);
        processTimelineDateRanges(searchQuery, selections, selectionsArgs);
        processVersionCreatedRanges(searchQuery, selections, selectionsArgs);

        processQueryElements(searchQuery, NAME, selections, selectionsArgs, false);
        processQueryElements(searchQuery, GENRE_KEY, selections, selectionsArgs, false);
        processQueryElements(searchQuery, ALBUM_KEY, selections, selectionsArgs, false);
        processQueryElements(searchQuery, ARTIST_KEY, selections, selectionsArgs, false);
        processQueryElements(searchQuery, PARENT_PATH, selections, selectionsArgs, false);
        processQueryElements(searchQuery, FILE, selections, selectionsArgs, true);
        processQueryElements(searchQuery, FAVORITE, selections, selectionsArgs, true);

        if (repositories != null && !repositories.isEmpty()) {
            boolean first = true;
            String selectClause = null;

            Iterator<ItemRepositoryQuery> iterator = repositories.iterator();
            while (iterator.hasNext()) {
                ItemRepositoryQuery repoName = iterator.next();
                if(first && repoName.getName() != null){
                    selectClause = "repository in (";
                    first = false;
                }
                if(!first && repoName.getName() != null) {
                    selectClause += "?";
                    selectionsArgs.add(repoName.getName());
                    if(iterator.hasNext()){
                        selectClause += ",";
                    } else {
                        selectClause += ")";
                        selections.add(selectClause);
                    }
                }

            }
            if (selectClause != null && selectClause.endsWith(",")) {
                selectClause = selectClause.substring(0, selectClause.length() - 1) + ")";
                selections.add(selectClause);
            }
        }

        if (searchQuery.startsWith(TYPE_DOCUMENT) || "DOCUMENT".equals(parameters.getTypeOfItem()) || "DOCUMENT_FAVORITES".equals(parameters.getTypeOfItem())) {
            selections.add("mediaType=?");
            selectionsArgs.add("4");
        }
        String selection = buildSelection(selections);
        String limit = getLimit(parameters.getPage(), parameters.getCount());
        String limitPart = limit == null ? "" : " LIMIT " + limit;
        String sort = getSort(parameters);
        // If the thread is already interrupted, no query runs and the result has neither a file
        // list nor a total count set.
        if (!Thread.currentThread().isInterrupted()) {
            try {
                fileCursor = mContentResolver.query(mFile.getContentUri(), null, selection,
                        selectionsArgs.toArray(new String[selectionsArgs.size()]), sort+limitPart);

                mLog.d(LOG_TAG,"search, first query took: " + (System.currentTimeMillis() - timing) + " ms");

                if (null != fileCursor) {
                    mLog.d(LOG_TAG, "search, fileCursor.getCount() " + fileCursor.getCount());
                    // Each row becomes a node in provider order. An interrupt ends the loop, and
                    // the nodes read so far are still stored in the result.
                    while (fileCursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                        FileNode fileNode = cursorToFileNode(fileCursor);
                        files.add(fileNode);
                    }
                }

            } finally {
                safeClose(fileCursor);
            }

            result.setFiles(files);
            if (!Thread.currentThread().isInterrupted()) {
                fileCursor = null;
                // The count query reuses the selection and arguments but has no sort or limit, so
                // with page 2, count 20 and 45 matches the result holds 20 files and a total of
                // 45.
                try {
                    fileCursor = mContentResolver.query(mFile.getContentUri(), new String[]{"COUNT(*)"}, selection,
                            selectionsArgs.toArray(new String[selectionsArgs.size()]), null);
                    if (null != fileCursor && fileCursor.moveToFirst()) {
                        result.setTotalCount(fileCursor.getInt(0));
                    }
                } finally {
                    safeClose(fileCursor);
                }
            }
        }
        mLog.d(LOG_TAG,"search, took: " + (System.currentTimeMillis() - timing) + " ms, repository: " + repositories + ", parameters " + parameters);

        return result;
    }

    /**
     * Only updates an existing row matched by name and never inserts. The result is false when no
     * row matched. The time is parsed as UTC. An unparsable date is logged and the other columns
     * are still written.
     */
    public boolean saveRepository(Repository repo) {
        boolean isSuccess = true;
        final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        // The 'Z' is a quoted literal, so the zone comes only from setTimeZone. The formatter is
        // built on each call, so no formatter instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues repositoryContentValues = new ContentValues();

        if(repo.getLastModified()!=null){
            try {
                Date date = sdf.parse(repo.getLastModified());
                long lastmodified = date.getTime();
                repositoryContentValues.put("lastmodified", lastmodified);
            } catch(ParseException pex){
                mLog.e(LOG_TAG, "saveRepository Date last Modified parse exception: " + pex);
            }
        }

        repositoryContentValues.put("name", repo.getName());
        repositoryContentValues.put("storage_used", repo.getTotalUsage());
        repositoryContentValues.put("maxsize", repo.getMaxSize());
        repositoryContentValues.put("repositorytype", repo.getType());


        // Rows are matched on name alone, and any positive count of updated rows counts as
        // success.
        int rowsUpdate = mContentResolver.update(mRepository.getContentUri(),
                repositoryContentValues,
                "name=?",
                new String[]{repo.getName()});
        if(rowsUpdate <= 0) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Builds an ORDER BY text from comma-separated fields and sort types paired by position.
     * Fields "name,size" with types "asc,desc" give "name COLLATE NOCASE asc, size COLLATE NOCASE
     * desc". With no field the sort type is used as it is, and with no sort info the method
     * returns null.
     */
    private String getSort(FolderDetailQueryParameters parameters) {
        String sort = null;
        SortInfoDto sortInfoDto = parameters.getSort();
        if (sortInfoDto != null) {
            if (sortInfoDto.getField() != null) {
                String[] fields = sortInfoDto.getField().split(",");
                // When a field is given, the sort type must not be null and must have at least as
                // many comma-separated parts as there are fields.
                String[] sortTypes = sortInfoDto.getSortType().split(",");
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < fields.length; i++){
                    if(i > 0){
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(fields[i]);
                    stringBuilder.append(" COLLATE NOCASE ");
                    stringBuilder.append(sortTypes[i]);
                }

                sort = stringBuilder.toString();
                // The check comes after the text is built, and any non-empty query type throws
                // whatever the fields are.
                if (!TextUtils.isEmpty(parameters.getSort().getQueryType())) {
                    throw new UnsupportedOperationException("Unsupported query type: " + parameters.getSort().getQueryType());
                }
            } else {
                sort = sortInfoDto.getSortType();
            }
        }
        // A single timelineDate field sorted "desc" becomes "timelineDate desc, versionCreated
        // desc": the NOCASE collation is dropped and versionCreated orders rows that share a date.
        if ("timelineDate COLLATE NOCASE desc".equals(sort)) {
            sort = "timelineDate desc, versionCreated desc";
        }

        return sort;
    }

    /**
     * Calls processQueryElement again from the index it returns until it gives -1, so "name:a
     * name:b" becomes the group "(name=? OR name=?)" with arguments a and b. No group is added
     * when the key does not occur.
     */
    protected void processQueryElements(String query, String columnName, List<String> selections, List<String> selectionArgs, boolean exactMatch) {

        int fromIndex = 0;
        StringBuilder selectionBuilder = new StringBuilder();
        do {
            int nameIndex = processQueryElement(query, columnName, selectionBuilder, selectionArgs, exactMatch, fromIndex);
            fromIndex = nameIndex;
        } while (fromIndex != -1);
        String nameSelection = selectionBuilder.toString();
        if (nameSelection.length() > 0) {
            selections.add("(" + nameSelection + ")");
        }
    }

    /**
     * Finds the next "column:" at or after startIndex and adds one comparison for its value. For
     * "name:\"My Song\"" the value starts with a quote, so it runs through the next quote, and
     * after trimming and quote removal the argument is My Song. The key must be followed by at
     * least one character.
     */
    private int processQueryElement(String query, String columnName, StringBuilder nameSelection, List<String> selectionArgs, boolean isBoolean, int startIndex) {
        int nameIndex = query.indexOf(columnName + ":", startIndex);
        if (nameIndex != -1) {
            String nameValue = null;
            int valueStartIndex = nameIndex + columnName.length() + 1;
            int quoteIndex = query.indexOf("\"", valueStartIndex + 1);
            int spaceIndex;
            // The first branch is taken when the value starts with a quote, when no space or no
            // quote follows, or when a quote comes before the next space. Otherwise the value ends
            // at the next space.
            if (query.charAt(valueStartIndex) == '"' || (spaceIndex = query.indexOf(" ", valueStartIndex + 1)) == -1 || quoteIndex == -1 || quoteIndex <= spaceIndex) {
                // Value is quoted or a quote comes before the next space
                int quoteEndIndex = query.indexOf("\"", valueStartIndex + 1);
                if (quoteEndIndex != -1) {
                    nameValue = query.substring(valueStartIndex, quoteEndIndex + 1);
                } else {
                    // No closing quote - the value ends at the next space
                    final int spaceEndIndex = query.indexOf(" ", valueStartIndex + 1);
                    if (spaceEndIndex != -1) {
                        // The substring keeps the space it ends on, and the trim below removes it:
                        // "genre:Rock album:X" yields "Rock ", then Rock.
                        nameValue = query.substring(valueStartIndex, spaceEndIndex + 1);
                    } else {
                        nameValue = query.substring(valueStartIndex);
                    }
                }
            } else {
                final int spaceEndIndex = query.indexOf(" ", valueStartIndex + 1);
                if (spaceEndIndex != -1) {
                    nameValue = query.substring(valueStartIndex, spaceEndIndex + 1);
                } else {
                    nameValue = query.substring(valueStartIndex);
                }
            }

            // Escaped spaces are turned into plain spaces first, then outer whitespace is trimmed,
            // then one pair of surrounding quotes is removed.
            if (nameValue != null && nameValue.length() > 0) {
                nameValue = stripQuotes(backslashDecode(nameValue).trim());
            }

            if (nameSelection.length() != 0) {
                nameSelection.append(" OR ");
            }

            // Boolean.parseBoolean accepts "true" in any letter case, so "favorite:TRUE" gives
            // favorite=1 and any other value gives 0.
            if(isBoolean){
                boolean booleanValue = Boolean.parseBoolean(nameValue);
                nameSelection.append(columnName + "=?");
                selectionArgs.add(booleanValue == true ? "1" : "0");
            } else {
                // A leading or trailing '*' turns the term into a LIKE match on whatever
                // mConverter.trimWildcards leaves, wrapped in '%' on both sides. "name:*rock"
                // therefore matches rock anywhere in the name.
                if (nameValue.endsWith("*") || nameValue.startsWith("*")) {
                    nameSelection.append(columnName + " LIKE ?");
                    nameValue = mConverter.trimWildcards(nameValue);
                    selectionArgs.add("%" + nameValue + "%");
                } else {
                    nameSelection.append(columnName + "=?");
                    selectionArgs.add(nameValue);
                }
            }
            // Moving one past the match makes the next search start beyond this key, so the loop
            // always moves forward and ends when indexOf returns -1.
            nameIndex++;
        }
        return nameIndex;
    }

    /**
     * Several contentType terms are ORed into one mediaType group. When contentTypeValues is not
     * null it collects each distinct decoded value; both search paths pass null.
     */
    private void processContentTypes(String query, List<String> selections, List<String> selectionArgs, List<String> contentTypeValues) {
        int fromIndex = 0;
        StringBuilder selectionBuilder = new StringBuilder();
        do {
            int nameIndex = processContentType(query, selectionBuilder, selectionArgs, contentTypeValues, fromIndex);
            fromIndex = nameIndex;
        } while (fromIndex != -1);
        String nameSelection = selectionBuilder.toString();
        if (nameSelection.length() > 0) {
            selections.add("(" + nameSelection + ")");
        }
    }

    private int processContentType(String query, StringBuilder contentTypeSelection, List<String> selectionArgs, List<String> contentTypeValues, int startIndex) {
        int idx = query.indexOf(CONTENT_TYPE_KEY + ":", startIndex);
        if (idx != -1) {
            String value = null;
            int valueStartIndex = idx + CONTENT_TYPE_KEY.length() + 1;
            int quoteIndex = query.indexOf("*", valueStartIndex);
            if (quoteIndex == -1) {
                int spaceIndex = query.indexOf(" ", valueStartIndex);
                quoteIndex = (spaceIndex == -1 ? query.length() : spaceIndex) - 1;
            }
            value = query.substring(valueStartIndex, quoteIndex + 1);
            value = URLDecoder.decode(value);

            if (value != null && value.length() > 0) {
                value = stripQuotes(backslashDecode(value).trim());
            }
            // Media types: 0 none, 1 image, 2 audio, 3 video
            int searchValue = 0;
            if (value.startsWith("image/*")) {
                searchValue = 1;
            } else if (value.startsWith("video/*")) {
                searchValue = 3;
            } else if (value.startsWith("audio/*")) {
                searchValue = 2;
            }

            // A value that is not image, video or audio adds no clause, so it does not narrow the
            // search.
            if (searchValue != 0) {
                if (contentTypeSelection.length() != 0) {
                    contentTypeSelection.append(" OR ");
                }
                contentTypeSelection.append("mediaType=?");
                selectionArgs.add(String.valueOf(searchValue));
            }
            if (contentTypeValues != null && !contentTypeValues.contains(value)) {
                contentTypeValues.add(value);
            }
            idx++;
        }
        return idx;
    }

    /**
     * The regex matches a backslash followed by a space, so "My\\ Song" becomes "My Song".
     */
    private String backslashDecode(String value) {
        return value.replaceAll("\\\\ ", " ");
    }

    private void processTimelineDateRanges(String query, List<String> selections, List<String> selectionArgs) {
        processRanges(query, selections, selectionArgs, TIMELINE_DATE, "timelineDate");
    }

    private void processVersionCreatedRanges(String query, List<String> selections, List<String> selectionArgs) {
        processRanges(query, selections, selectionArgs, VERSION_CREATED, "versionCreated");
    }

    /**
     * Processes query elements [timelineDate:[...] TO ...]
     *
     * @param query           the query string
     * @param selections      list of selections
     * @param selectionArgs   list of selection arguments
     * @param key             the key prefix to look for
     * @param timestampColumn the column to compare against
     */
    private void processRanges(String query, List<String> selections, List<String> selectionArgs, String key, String timestampColumn) {

        // Each key produces at most one parenthesized group, and several ranges of the same key
        // are joined inside it with OR.
        int fromIndex = 0;
        StringBuilder selectionTimelineDateBuilder = new StringBuilder();
        do {
            int timelineDateIndex = processRange(query, selectionTimelineDateBuilder, selectionArgs, fromIndex, key, timestampColumn);
            fromIndex = timelineDateIndex;

        } while (fromIndex != -1);
        String timelineSelection = selectionTimelineDateBuilder.toString();
        if (timelineSelection.length() > 0) {
            selections.add("(" + timelineSelection + ")");
        }
    }

    /**
     * Handles one "key[lower TO upper]" term; backslashes are removed from the bounds. ISO bounds
     * (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC, as the home screen builds them) select lower to upper,
     * both inclusive. A day/month/year lower bound selects one calendar month starting at that
     * day, lower bound inclusive and upper bound exclusive; its year, month and day must parse as
     * integers.
     */
    private int processRange(String query, StringBuilder selectionTimelineDateBuilder, List<String> selectionArgs, int fromIndex, String key, String timestampColumn) {
        // The value runs up to the next ']', so a range term must be closed with ']' or substring
        // throws.
        int timelineDateIndex = query.indexOf(key, fromIndex);
        if (timelineDateIndex != -1) {
            String timelineDateValue = null;
            int valueStartIndex = timelineDateIndex + key.length();
            String value = query.substring(valueStartIndex, query.indexOf("]", valueStartIndex));
            timelineDateValue = URLDecoder.decode(value);
            // The next search starts after the key plus the decoded value length, which is always
            // past this key's start, so the loop in processRanges ends.
            timelineDateIndex = timelineDateIndex + key.length() + timelineDateValue.length();

            mLog.d(LOG_TAG, "timelineDateValue before decoding: " + timelineDateValue);
            // A value such as "A TO B" splits on spaces: the lower bound is the first part and the
            // upper bound is the last part.
            String split[] = timelineDateValue.split(" ");
            timelineDateValue = split[0].replaceAll("\\\\", "");
            mLog.d(LOG_TAG, "timelineDateValue after decoding: " + timelineDateValue);
            // Only the lower bound is checked for a 'T' to pick ISO parsing; an upper bound that
            // does not parse throws IllegalArgumentException.
            if (timelineDateValue.indexOf('T') != -1) {
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
                isoFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                String upperValue = split[split.length - 1].replaceAll("\\\\", "");
                try {
                    long lower = isoFormat.parse(timelineDateValue).getTime();
                    long upper = isoFormat.parse(upperValue).getTime();
                    if (selectionTimelineDateBuilder.length() != 0) {
                        selectionTimelineDateBuilder.append(" OR ");
                    }
                    selectionTimelineDateBuilder.append("(" + timestampColumn + " >= ? AND " + timestampColumn + " <= ?)");
                    selectionArgs.add(String.valueOf(lower));
                    selectionArgs.add(String.valueOf(upper));
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Unparsable date range: " + value, e);
                }
                return timelineDateIndex;
            }
            // The lower bound is read as day/month/year and the upper bound in the query is
            // ignored. For "15/3/2021" the selection covers the local times from 15 March 2021 up
            // to, but not including, 15 April 2021.
            String[] dateParts = timelineDateValue.split("/");
            String year = dateParts[2];
            String month = dateParts[1];
            String day = dateParts[0];
            if (selectionTimelineDateBuilder.length() != 0) {
                selectionTimelineDateBuilder.append(" OR ");
            }
            // A year before 1970 adds "(column < 0)" with no arguments, so "1/1/1965" selects
            // every row with a negative timestamp.
            if(Integer.parseInt(year) < 1970){
                selectionTimelineDateBuilder.append("(" +timestampColumn + " < 0)");
            } else {
                // The Date constructor takes a year offset from 1900 and a 0-based month, and
                // gives local midnight in the default time zone. Calendar.add clamps the day, so
                // 31/1/2021 gives an upper bound of 28 February 2021.
                Date lowerDate = new Date(Integer.parseInt(year) - 1900, Integer.parseInt(month) - 1, Integer.parseInt(day));
                Calendar c = Calendar.getInstance();
                c.setTime(lowerDate);
                c.add(Calendar.MONTH, 1);
                Date upperDate = c.getTime();
                selectionTimelineDateBuilder.append("(" +timestampColumn + " >= ?) AND ");
                selectionArgs.add(String.valueOf(lowerDate.getTime()));
                selectionTimelineDateBuilder.append(timestampColumn + " < ?");
                selectionArgs.add(String.valueOf(upperDate.getTime()));
            }
        }
        return timelineDateIndex;
    }

    /**
     * Only a value with quotes at both ends is stripped; "\"abc" is returned as it is.
     */
    private String stripQuotes(String toStrip) {
        if (toStrip.startsWith("\"") && toStrip.endsWith("\"")) {
            return toStrip.substring(1, toStrip.length() - 1);
        }
        return toStrip;
    }

    /**
     * Joins the fragments with AND in list order: ["(a)", "(b)"] gives "(a) AND (b)", and an empty
     * list gives an empty string.
     */
    private String buildSelection(List<String> selections) {
        StringBuilder selection = new StringBuilder();
        boolean first = true;

        for (String andString : selections) {
            if (!first) {
                selection.append(" AND ");
            }
            first = false;
            selection.append(andString);
        }
        return selection.toString();
    }

    /**
     * Puts the dynamic arguments first and then the fixed ones: ["a"] and ["b","c"] give
     * ["a","b","c"]. A null or empty args array adds nothing.
     */
    private String[] createArgs(List<String> dynamicArgs, String[] args) {
        boolean hasArgs = args != null && args.length > 0;
        String[] result = new String[dynamicArgs.size() + (hasArgs ? args.length : 0)];
        dynamicArgs.toArray(result);
        if (hasArgs) {
            System.arraycopy(args, 0, result, dynamicArgs.size(), args.length);
        }
        return result;
    }

    /**
     * One clause gives "mimeType GLOB ?"; three give "(mimeType GLOB ? OR mimeType GLOB ? OR
     * mimeType GLOB ?)"; zero or fewer give an empty string.
     */
    private String createGlob(int numberOfOrClauses) {

        String glob = "";
        for (int i = 0; i < numberOfOrClauses; i++) {
            if (i > 0) {
                glob += " OR ";
            }
            glob += "mimeType GLOB ?";
        }

        if (numberOfOrClauses > 1) {
            glob = "(" + glob + ")";
        }
        return glob;
    }

    /**
     * Logs the parameters and returns -1 whatever they contain.
     */
    public long getFileSize(FileDetailQueryParameters fileDetailQueryParameters) {
        mLog.d(LOG_TAG,"getFileSize: " + fileDetailQueryParameters);
        return -1L;
    }

    /**
     * Logs the call and delegates to getFolderInternal.
     */
    public FolderNode getFolder(ItemRepositoryQuery repository, FolderDetailQueryParameters parameters) {
        mLog.d(LOG_TAG,"getFolder, repository: " + (repository != null ? repository.getName() : "null") + ", parameters " + parameters);
        return getFolderInternal(repository, parameters);
    }

    /**
     * Requires exactly one branch path, a non-null repository, and a sort with a non-null field.
     * Children are found with an exact parentPath search, so only direct children are listed and
     * split into folders and files, with the total count taken from the search.
     */
    public FolderNode getFolderInternal(ItemRepositoryQuery repository, FolderDetailQueryParameters parameters) {
        mLog.d(LOG_TAG,"getFolderInternal, repository: " + (repository != null ? repository.getName() : "null") + ", parameters " + parameters);

        if(parameters.getListOfBranches().size() != 1) {
            throw new UnsupportedOperationException("Only one path supported");
        }

        Path path = parameters.getListOfBranches().get(0);

        String pathString = mConverter.decodeUrl(path.getPath());

        // A trailing slash is removed except on the root, so "/Music/" becomes "/Music" while "/"
        // stays as it is.
        if (!pathString.equals("/") && pathString.endsWith("/")) {
            pathString = pathString.substring(0, pathString.length() - 1);
        }

        FolderNode folderNode;
        // getFile looks up the folder's own row by its parent and name. When that does not yield a
        // FolderNode, a bare node is built from the path's parent and name.
        FileNode folderFileNode = getFile(repository.getName(), path);
        if (folderFileNode instanceof FolderNode) {
            folderNode = (FolderNode) folderFileNode;
        } else {
            String dirPath = Path.retrieveParentFromPath(pathString);
            if (dirPath.length() == 0) {
                // Parent is empty for paths like /a.mp3
                dirPath = "/";
            }
            String fileName = Path.retrieveFileNameFromPath(pathString);
            folderNode = new FolderNode();
            folderNode.setName(fileName);
            folderNode.setParentPath(new Path(dirPath));
        }

        folderNode.setFolders(new ArrayList<>());
        folderNode.setFiles(new ArrayList<>());

        FolderDetailQueryParameters searchParameters = new FolderDetailQueryParameters();
        // This changes the caller's sort object in place, replacing every "type" in the field
        // list, so "type,name" becomes "file,name" and the rows sort on the file column.
        if(parameters.getSort().getField().contains("type"))  {
            parameters.getSort().setField(parameters.getSort().getField().replace("type","file"));
        }
        searchParameters.setSort(parameters.getSort());
        searchParameters.setPage(parameters.getPage());
        searchParameters.setCount(parameters.getCount());

        // The quotes make the whole path one exact value, even with spaces, so this matches rows
        // whose parentPath equals the folder path.
        SearchQueryItem searchQuery = new SearchQueryItem(PARENT_PATH+":\""+pathString+"\"");
        searchParameters.setSearchQuery(searchQuery);

        List<ItemRepositoryQuery> repositories = new ArrayList<>();
        repositories.add(repository);
        SearchResult childResult = search(repositories, searchParameters);

        List<FileNode> files = childResult.getFiles();
        for (FileNode file : files) {
            if (file instanceof FolderNode) {
                folderNode.getFolders().add((FolderNode) file);
            } else {
                folderNode.getFiles().add(file);
            }
        }
        folderNode.setTotalCount(childResult.getTotalCount());

        return folderNode;
    }


    /**
     * Builds one RepositoryItem per row with only its name set, and returns an empty list when the
     * cursor is null.
     */
    public List<RepositoryItem> listRepositories() {
        List<RepositoryItem> result = new ArrayList<>();

        Cursor repoCursor = null;

        try {
            repoCursor = mContentResolver.query(mRepository.getContentUri(),
                    new String[]{"name"},
                    null, null, null
            );
            if (null != repoCursor) {
                while (repoCursor.moveToNext()) {
                    RepositoryItem repositoryItem = new RepositoryItem();
                    repositoryItem.setName(repoCursor.getString(0));
                    result.add(repositoryItem);
                }
            }


        } finally {
            safeClose(repoCursor);
        }

        return result;
    }

    /**
     * Returns maxsize minus storage_used, both read as longs, capped at Integer.MAX_VALUE. With
     * maxsize 5000 and storage_used 1200 it returns 3800. It returns -1 for an empty name or no
     * matching row. If several rows match, the last one wins.
     */
    public int getRepositoryFreeSpace(String repositoryName){
        int freeSpace = -1;

        Cursor repoCursor = null;

        try {
            if (!TextUtils.isEmpty(repositoryName)) {
                repoCursor = mContentResolver.query(mRepository.getContentUri(),
                        new String[]{"storage_used", "maxsize"},
                        "name=?",
                        new String[]{repositoryName}, null
                );
            }
            if (null != repoCursor) {
                while (repoCursor.moveToNext()) {
                    final long totalUsage = repoCursor.getLong(0);
                    final long maxSize = repoCursor.getLong(1);
                    freeSpace = (int) Math.min(maxSize - totalUsage, Integer.MAX_VALUE);
                    mLog.d(LOG_TAG, "getRepositoryFreeSpace return " + freeSpace);
                }
            }
        } finally {
            safeClose(repoCursor);
        }

        return freeSpace;
    }


    /**
     * Returns -1 for an empty name or no matching row, and caps the size at Integer.MAX_VALUE. If
     * several rows match, the last one wins.
     */
    public int getRepositoryMaxSize(String repositoryName) {
        int maxSize = -1;

        Cursor repoCursor = null;

        try {
            if (!TextUtils.isEmpty(repositoryName)) {
                repoCursor = mContentResolver.query(mRepository.getContentUri(),
                        new String[]{"maxsize"},
                        "name=?",
                        new String[]{repositoryName}, null
                );
            }
            if (null != repoCursor) {
                while (repoCursor.moveToNext()) {
                    maxSize = (int) Math.min(repoCursor.getLong(0), Integer.MAX_VALUE);
                    mLog.d(LOG_TAG, "getRepositoryMaxSize return " + maxSize);
                }
            }
        } finally {
            safeClose(repoCursor);
        }

        return maxSize;
    }

    /**
     * Looks up each "repository:path" entry as an exact row and keeps the highest permission and
     * detail ordinals found, then turns them into enum names. Entries with no row or with NULL
     * columns add nothing.
     */
    public ContentPermission getContentPermissions(List<String> filePathSubstitution) {
        ContentPermission result = null;
        Cursor cursor = null;
        int cp = 0;
        int cpd = 0;
        for (String entry: filePathSubstitution) {
            cursor = null;
            try {
                // Entries have the form "repository:path"
                int idx = entry.indexOf(':');
                // The entry is split at its first ':', so the path may itself contain ':'. An
                // entry with no ':' gives an index of -1, and substring throws.
                String repository = entry.substring(0, idx);
                String path = mConverter.decodeUrl(entry.substring(idx + 1));
                String dirPath = Path.retrieveParentFromPath(path);
                if (dirPath.length() == 0) {
                    // Parent is empty for paths like /a.mp3
                    dirPath = "/";
                }
                String fileName = Path.retrieveFileNameFromPath(path);

                cursor = mContentResolver.query(mFile.getContentUri(),
                        new String[] {"contentPermissions", "contentPermissionsDetail"},
                        "repository=? AND parentPath=? AND name=?",
                        new String[] {repository, dirPath, fileName}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) {
                        int next = cursor.getInt(0);
                        // The highest value is kept across all entries: ordinals 1 and 3 give 3.
                        if (next > cp) {
                            cp = next;
                        }
                    }
                    if (!cursor.isNull(1)) {
                        int next = cursor.getInt(1);
                        if (next > cpd) {
                            cpd = next;
                        }
                    }
                }

            } finally {
                safeClose(cursor);
            }
        }
        // For an empty list, or when nothing matches, both results are ordinal 0 of their enums.
        result = new ContentPermission();
        result.setPermission(ContentPermission.Permission.values()[cp].name());
        result.setDetail(ContentPermission.Detail.values()[cpd].name());
        return result;
    }

}
