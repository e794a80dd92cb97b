/*
 * Holds home-screen items grouped by TimeInterval in four maps: counts, albums, playlists and
 * shares. mergeAll and mergeShares fold another matrix's maps into this one through the merge
 * classes, and updateCount adds a single count. toOrderedIntervals turns the current maps into the
 * sorted, position-indexed view. The setters, merges, clear and updateCount are synchronized on
 * this instance.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.AlbumsMerge;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.CountsMerge;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.PlaylistsMerge;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.SharesMerge;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Matrix {

    static final String TAG = Matrix.class.getSimpleName();
    
    /**
     * Any of these may be replaced wholesale by its setter; the maps are stored as given, so
     * callers and this matrix share them.
     */
    private Map<TimeInterval, List<Count>> counts;
    private Map<TimeInterval, List<Album>> albums;
    private Map<TimeInterval, List<Playlist>> playlists;
    private Map<TimeInterval, List<Share>> shares;
    final Log log;

    private Matrix(
            Map<TimeInterval, List<Count>> counts, 
            Map<TimeInterval, List<Album>> albums, 
            Map<TimeInterval, List<Playlist>> playlists, 
            Map<TimeInterval, List<Share>> shares, 
            Log log) {
        super();
        this.counts = counts;
        this.albums = albums;
        this.playlists = playlists;
        this.shares = shares;
        this.log = log;
    }
    
    /**
     * Starts with four empty HashMaps.
     */
    public Matrix(Log log) {
        this(
            new HashMap<TimeInterval, List<Count>>(), 
            new HashMap<TimeInterval, List<Album>>(), 
            new HashMap<TimeInterval, List<Playlist>>(), 
            new HashMap<TimeInterval, List<Share>>(), 
            log);
    }
    
    /**
     * Returns the live map without synchronization, so changes made through it alter this matrix.
     */
    public final Map<TimeInterval, List<Count>> getCounts() {
        return counts;
    }
    
    public final synchronized void setCounts(Map<TimeInterval, List<Count>> counts) {
        this.counts = counts;
    }
    
    public final synchronized void setAlbums(Map<TimeInterval, List<Album>> albums) {
        this.albums = albums;
    }
    
    public final synchronized void setPlaylists(Map<TimeInterval, List<Playlist>> playlists) {
        this.playlists = playlists;
    }
    
    public final synchronized void setShares(Map<TimeInterval, List<Share>> shares) {
        this.shares = shares;
    }

    public final synchronized boolean mergeAll(Matrix matrix, boolean isHandleResizeWithMediaImages) {
        // The non-short-circuit | runs all four merges even after one returns true; the result is
        // true if any of them did.
        boolean result = 
                new CountsMerge(log, counts, matrix.counts, isHandleResizeWithMediaImages).merge() | 
                new AlbumsMerge(log, albums, matrix.albums).merge() |
                new PlaylistsMerge(log, playlists, matrix.playlists).merge() |
                new SharesMerge(log, shares, matrix.shares).merge();
        
        return result;
    }
   
    public final synchronized boolean mergeShares(Matrix matrix) {
        // Merges only the shares map; counts, albums and playlists are left as they are.
        return new SharesMerge(log, this.shares, matrix.shares).merge();
    }

    /**
     * Empties the maps in place, so a map handed in through a setter or obtained from getCounts is
     * emptied too.
     */
    public final synchronized void clear() {
        albums.clear();
        counts.clear();
        playlists.clear();
        shares.clear();
    }
    
    public final OrderedIntervals toOrderedIntervals() {
        // Not synchronized. The view copies list contents into its own sections but keeps these
        // maps for isEmpty.
        return new OrderedIntervals(counts, albums, playlists, shares);
    }

    public final synchronized void updateCount(TimeInterval interval, ContainerType containerType, int count) {
        // Uses CountsMerge with no source map, only for addCount against this matrix's counts.
        new CountsMerge(log, counts, null, false).addCount(interval, containerType, count);
    }
}
