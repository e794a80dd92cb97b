/*
 * A singleton that loads the home screen data on its own looper thread and publishes it to
 * listeners as one shared Matrix. start() creates a thread running EngineRunnable, which builds
 * the handler, registers the observers and posts the first reload. After that, observer callbacks
 * and refresh() post message codes, and handleMessage processes them one at a time on that thread.
 * A reload first puts CountCog's counts into the live matrix, then loads albums, playlists and
 * shares on two worker threads into a separate matrix and merges it in. stop() posts MSG_STOP,
 * which unregisters the observers, quits the looper and clears thread so that start() can create a
 * new one.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;
import com.bridato.syncdrive.android.model.homescreen.containers.Matrix;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.AlbumCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.Cog$Callback;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.ContactsCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.CountCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.SharesCog;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.ActionObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.BackupObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.ConnectivityObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.ContactsObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.MediaScannerObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.SharesObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.VaultObserver;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@Singleton
public class Engine implements HomeScreenConstants, ActionObserver.Callback, BackupObserver.Callback,
        ConnectivityObserver.Callback, ContactsObserver.Callback, MediaScannerObserver.Callback,
        SharesObserver.Callback, VaultObserver.Callback {

    // Message codes handled on the engine thread
    private static final int MSG_RESUME = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_RELOAD = 3;
    private static final int MSG_LOAD_SHARES = 4;
    /**
     * This code is not sent anywhere in this class; the handler is handed to
     * countCog.initContactsCog during a reload.
     */
    private static final int MSG_LOAD_CONTACT_COUNTS = 5;

    final Context context;

    final Log log;

    final QueryMapper queryMapper;

    final VaultContract vaultContract;

    final ThumbnailCacheManager thumbnailCacheManager;

    final ShareDataEndPoint shareDataEndPoint;

    final VaultSyncManager vaultSyncManager;

    /**
     * The live matrix that listeners receive. It is merged into by applyMatrix, loadAll,
     * MatrixCogCallback and MSG_LOAD_SHARES, and written directly by CountRunnable and the album
     * and playlist actions; reset() empties it.
     */
    final Matrix matrix;

    /**
     * Decides which cogs and which contacts observer run; loadDataSetConfig can change it only
     * when it is a DefaultDataSet.
     */
    final DataSet dataSet;

    final NabManager nabManager;

    final ServerMessageStore serverMessageStore;

    final RemoteDescriptionFactory remoteDescriptionFactory;

    final OfflineModeManager offlineModeManager;

    final LocalMediaScanner localMediaScanner;

    final ContactsObserver contactsObserver;

    final BackupObserver backupObserver;

    final VaultObserver vaultObserver;

    final ConnectivityObserver connectivityObserver;

    final ActionObserver actionObserver;

    final MediaScannerObserver mediaScannerObserver;

    final SharesObserver sharesObserver;

    /**
     * Built once and reused. A reload clears it and loads everything again, and contact counts are
     * added into it later.
     */
    final CountCog countCog;

    /**
     * Guarded by synchronizing on the list itself; notifications iterate over copies taken under
     * that lock.
     */
    final List<EngineListener> listeners = new ArrayList<EngineListener>();

    final List<TimeInterval> intervals;

    final PackageNameHelper packageNameHelper;

    protected final ApiConfigManager apiConfigManager;

    /**
     * Null means the engine thread was never started or has handled MSG_STOP; start() sets it and
     * MSG_STOP clears it.
     */
    Thread thread;

    /**
     * Guarded by the engine's monitor through tryStart and finishRun only.
     */
    boolean running = false;

    long lastUpdateTime = 0;

    final PlaylistDefinitionManager playlistDefinitionManager;

    /**
     * Assigned by EngineRunnable on the engine thread once its looper is prepared; until then
     * sendMessage drops every message.
     */
    Handler handler;

    static final String LOG_TAG = "Homescreen." + Engine.class.getSimpleName();

    /**
     * Takes the data set and intervals as arguments, which the injected constructor fills with
     * defaults. The observers and countCog are created here with this engine as their callback,
     * but nothing is registered until resumeObservers runs on the engine thread.
     */
    private Engine(
            DataSet dataSet,
            List<TimeInterval> intervals,
            Context context,
            Log log,
            PlaylistDefinitionManager playlistDefinitionManager,
            QueryMapper queryMapper,
            VaultContract vaultContract,
            ApiConfigManager apiConfigManager,
            ThumbnailCacheManager thumbnailCacheManager,
            ShareDataEndPoint shareDataEndPoint,
            VaultSyncManager vaultSyncManager,
            NabManager nabManager,
            ServerMessageStore serverMessageStore,
            RemoteDescriptionFactory remoteDescriptionFactory,
            OfflineModeManager offlineModeManager,
            LocalMediaScanner localMediaScanner,
            PackageNameHelper packageNameHelper) {


        this.dataSet = dataSet;
        this.intervals = intervals;
        this.context = context;
        this.log = log;
        this.playlistDefinitionManager = playlistDefinitionManager;
        this.queryMapper = queryMapper;
        this.vaultContract = vaultContract;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManager = thumbnailCacheManager;
        Utils.logIntervals(log, LOG_TAG, intervals);
        this.shareDataEndPoint = shareDataEndPoint;
        this.vaultSyncManager = vaultSyncManager;

        matrix = new Matrix(log);

        this.nabManager = nabManager;
        this.serverMessageStore = serverMessageStore;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.offlineModeManager = offlineModeManager;
        this.localMediaScanner = localMediaScanner;


        contactsObserver = new ContactsObserver(context, log, this);
        backupObserver = new BackupObserver(context, log, vaultContract, this);
        vaultObserver = new VaultObserver(vaultSyncManager, log, this);
        connectivityObserver = new ConnectivityObserver(context, offlineModeManager, this, log);
        actionObserver = new ActionObserver(context, this, log);
        mediaScannerObserver = new MediaScannerObserver(context, localMediaScanner, this, log);
        sharesObserver = new SharesObserver(context, this, log, packageNameHelper);
        countCog = new CountCog(context, dataSet, intervals, vaultContract, nabManager, serverMessageStore, log);
        this.packageNameHelper = packageNameHelper;
    }

    /**
     * The injected entry point, which supplies a DefaultDataSet and the day, week and month
     * intervals.
     */
    @Inject
    public Engine(
            Context context,
            Log log,
            PlaylistDefinitionManager playlistDefinitionManager,
            QueryMapper queryMapper,
            VaultContract vaultContract,
            ApiConfigManager apiConfigManager,
            ThumbnailCacheManager thumbnailCacheManager,
            ShareDataEndPoint shareDataEndPoint,
            VaultSyncManager vaultSyncManager,
            NabManager nabManager,
            ServerMessageStore serverMessageStore,
            RemoteDescriptionFactory remoteDescriptionFactory,
            OfflineModeManager offlineModeManager,
            LocalMediaScanner localMediaScanner,
            PackageNameHelper packageNameHelper) {

        this(new DefaultDataSet(),
                new DefaultIntervals(),
                context,
                log,
                playlistDefinitionManager,
                queryMapper,
                vaultContract,
                apiConfigManager,
                thumbnailCacheManager,
                shareDataEndPoint,
                vaultSyncManager,
                nabManager,
                serverMessageStore,
                remoteDescriptionFactory,
                offlineModeManager,
                localMediaScanner,
                packageNameHelper);
    }

    /**
     * Claims the running flag under the engine's lock. It returns false, so the caller skips its
     * work, while another run holds the flag; finishRun releases it.
     */
    final synchronized boolean tryStart() {
        if (!running) {
            running = true;
            return true;
        }
        return false;
    }

    final synchronized void finishRun() {
        if (running) {
            running = false;
        }
    }

    /**
     * Asynchronous: it only queues MSG_RELOAD, and the request is dropped if the engine thread has
     * not created its handler yet.
     */
    final public void refresh() {
        sendMessage(MSG_RELOAD);
    }

    /**
     * Runs on the cogs worker thread started by loadAll. Albums load and then playlists, one after
     * the other, into the given matrix, and the callback lets partial results be merged as each
     * cog completes.
     */
    final void loadCogs(final Matrix matrix, Cog$Callback cogCallback) {
        if (dataSet.hasAlbums()) {
            loadAlbums(matrix, cogCallback);
        }
        if (dataSet.hasPlaylists()) {
            loadPlaylists(matrix, cogCallback);
        }
    }

    /**
     * Runs on the shares worker thread. The shares are stored only when the cog returns a
     * non-empty map, so an empty result leaves the target matrix's shares untouched.
     */
    final void loadShares(final Matrix matrix) {
        if (dataSet.hasShares()) {
            SharesCog cog = new SharesCog(context, apiConfigManager,
                    shareDataEndPoint, thumbnailCacheManager, 50, 30, log);
            cog.loadShares(new SharesCogCallback(this));
            if (!cog.getSharesByInterval().isEmpty()) {
                matrix.setShares(cog.getSharesByInterval());
            }
        }
    }

    /**
     * cogCallback may be null, as it is when called from onAlbumAction.
     */
    private void loadAlbums(Matrix matrix, Cog$Callback cogCallback) {
        AlbumCog cog = new AlbumCog(
                context,
                log,
                playlistDefinitionManager,
                queryMapper,
                vaultContract,
                apiConfigManager,
                thumbnailCacheManager,
                remoteDescriptionFactory,
                100);
        // load runs to completion before getAlbums is read, so the matrix receives whatever the
        // cog holds once load returns.
        cog.load(cogCallback);
        matrix.setAlbums(cog.getAlbums());
    }

    private void loadPlaylists(Matrix matrix, Cog$Callback cogCallback) {
        PlaylistCog cog = new PlaylistCog(
                context,
                log,
                playlistDefinitionManager,
                queryMapper,
                vaultContract,
                apiConfigManager,
                thumbnailCacheManager,
                remoteDescriptionFactory,
                100);
        cog.load(cogCallback);
        matrix.setPlaylists(cog.getPlaylists());
    }

    /**
     * mergeAll reports whether the live matrix changed, and listeners hear about it only in that
     * case. updateLists is false for the first counts of a reload and true for the contact counts.
     */
    private void applyMatrix(Matrix matrix, boolean updateLists) {
        if (this.matrix.mergeAll(matrix, updateLists)) {
            notifyMatrixChanged(this.matrix);
        }
    }

    private boolean isThreadRunning() {
        return this.thread != null;
    }

    /**
     * With no thread, it spawns the engine thread and queues MSG_RESUME. With a thread already
     * present, it cancels any pending MSG_STOP so that a stop followed quickly by a start keeps
     * the same thread. It returns true whenever a thread exists afterwards.
     */
    public final boolean start() {
        if (!isThreadRunning()) {
            if (thread == null) {
                thread = new Thread(new EngineRunnable(this));
                thread.start();
            }
            sendMessage(MSG_RESUME);
        } else if (handler != null) {
            handler.removeMessages(MSG_STOP);
        }
        return isThreadRunning();

    }

    /**
     * Asynchronous: thread stays set until the engine thread handles MSG_STOP.
     */
    public final void stop() {
        if (isThreadRunning()) {
            sendMessage(MSG_STOP);
        }
    }

    @Override
    public final void onBackupChanged() {
        sendMessage(MSG_RELOAD);
    }

    @Override
    public final void onConnectivityChanged() {
        sendMessage(MSG_RELOAD);
    }

    @Override
    public final void onStorageChanged(long availableInBytes, boolean forceRefresh) {
        // Reloads only when storage is available or the caller forces it; for example,
        // availableInBytes 0 with forceRefresh false is ignored.
        if (availableInBytes > 0 || forceRefresh) {
            sendMessage(MSG_RELOAD);
        }
    }

    /**
     * The vault observer passes true once a sync has finished, which is when the counts change.
     */
    @Override
    public final void onVaultSyncProgress(boolean toRefreshUi) {
        if (toRefreshUi) {
            sendMessage(MSG_RELOAD);
        }
    }

    @Override
    public final void onContactsChanged() {
        sendMessage(MSG_RELOAD);
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is never notified twice per event.
     */
    public final void addListener(EngineListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes only the first equal entry, which is enough because addListener keeps the list free
     * of duplicates.
     */
    public final void removeListener(EngineListener listener) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listener.equals(listeners.get(i))) {
                    listeners.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The copy lets listeners add or remove themselves during a callback without disturbing the
     * loop, and it keeps the lock out of listener code.
     */
    private List<EngineListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<EngineListener>(listeners);
        }
    }

    private void notifyBegin() {
        for (EngineListener engineListener : snapshotListeners()) {
            engineListener.startLoading();
        }
    }

    /**
     * Each listener gets onDataLoaded, stopLoading and onRefreshFinished in that order before the
     * next listener is called.
     */
    private void notifyUpdated() {
        for (EngineListener engineListener : snapshotListeners()) {
            engineListener.onDataLoaded();
            engineListener.stopLoading();
            engineListener.onRefreshFinished();
        }
    }

    /**
     * The matrix is converted once, and the same OrderedIntervals is handed to every listener.
     */
    final void notifyMatrixChanged(Matrix matrix) {
        OrderedIntervals intervals = matrix.toOrderedIntervals();
        for (EngineListener engineListener : snapshotListeners()) {
            engineListener.onIntervalsLoaded(intervals);
        }
    }

    @Override
    public final void onVaultSyncSucceed(long syncCount, boolean toRefreshUi) {
        sendMessage(MSG_RELOAD);
    }

    final void handleMessage(Message msg) {
        // Drops queued copies of the message about to be handled, so a burst of identical
        // requests collapses into this one pass.
        if (handler != null) {
            handler.removeMessages(msg.what);
        }
        switch (msg.what) {
            // The counts are published first so they show quickly. loadAll then blocks this thread
            // until both worker threads finish. With the nested begin and updated pair inside
            // loadAll, one reload gives listeners two startLoading and update rounds.
            case MSG_RELOAD: {
                notifyBegin();
                final Matrix initMatrix = new Matrix(log);
                // The counts are cleared before reloading so that the results of earlier reloads
                // are not added on top.
                countCog.clear();
                countCog.loadAll(null);
                initMatrix.setCounts(countCog.getCounts());
                applyMatrix(initMatrix, false);
                loadAll();
                notifyUpdated();

                if (dataSet.hasContacts()) {
                    // This startLoading is closed by the notifyUpdated in MSG_LOAD_CONTACT_COUNTS,
                    // since the contact counts arrive through the handler passed here.
                    notifyBegin();
                    countCog.initContactsCog(null, handler);
                }

                break;
            }
            case MSG_RESUME: {
                resumeObservers();
                break;
            }
            case MSG_STOP: {
                // The looper quit here is the engine thread's own, because this code runs on it;
                // quitting ends Looper.loop in EngineRunnable and lets the thread finish.
                if (isThreadRunning()) {
                    contactsObserver.unregister();
                    backupObserver.unregister();
                    vaultObserver.unregister();
                    connectivityObserver.unregister();
                    mediaScannerObserver.unregister();
                    actionObserver.unregister();
                    sharesObserver.unregister();
                    try {
                        Looper.myLooper().quit();
                    } catch (Exception e) {
                    }
                }
                // Cleared whether or not a thread was running, so a later start() always creates a
                // fresh thread.
                thread = null;
                break;
            }
            case MSG_LOAD_SHARES: {
                // Triggered by onSharesUpdated: only shares are reloaded and merged, and the
                // counts and lists are left as they are.
                Matrix matrix = new Matrix(log);
                loadShares(matrix);
                if (this.matrix.mergeShares(matrix)) {
                    notifyMatrixChanged(this.matrix);
                }
                break;
            }
            case MSG_LOAD_CONTACT_COUNTS: {
                notifyBegin();
                ContactsCog cog = countCog.getContactsCog();
                if (cog != null) {
                    // The contact counts are added into countCog's totals, which are then applied
                    // with updateLists true. notifyUpdated still runs when there is no contacts
                    // cog, so the earlier startLoading is always closed.
                    countCog.addContactCounts(cog);
                    Matrix matrix = new Matrix(log);
                    matrix.setCounts(countCog.getCounts());
                    applyMatrix(matrix, true);
                }
                notifyUpdated();
                break;
            }
        }
    }

    /**
     * Only the message code is sent, with no payload; every case reads its data from engine state.
     */
    private void sendMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Called from EngineRunnable when the thread starts and again on MSG_RESUME. The contacts
     * observer is registered only when the data set has contacts, while all the others are
     * registered every time.
     */
    final void resumeObservers() {
        if (dataSet.hasContacts()) {
            contactsObserver.register();
        }
        backupObserver.register();
        vaultObserver.register();
        connectivityObserver.register();
        mediaScannerObserver.register();
        actionObserver.register();
        sharesObserver.register();
    }

    private void loadAll() {
        notifyBegin();
        // A separate working matrix, seeded with the live counts, so the two worker threads never
        // write to the matrix that listeners see.
        final Matrix afterInitMatrix = new Matrix(log);

        // Merges partial results into the live matrix each time a cog in loadCogs finishes, before
        // the final merge below.
        MatrixCogCallback matrixCogCallback = new MatrixCogCallback(this, afterInitMatrix);
        afterInitMatrix.setCounts(matrix.getCounts());

        Thread cogsThread = new Thread(new LoadCogsRunnable(this, afterInitMatrix, matrixCogCallback));
        Thread sharesThread = new Thread(new LoadSharesRunnable(this, afterInitMatrix));
        // Both threads write into afterInitMatrix at the same time, one writing albums and
        // playlists and the other writing shares.
        cogsThread.start();
        sharesThread.start();
        try {
            cogsThread.join();
            sharesThread.join();
        } catch (InterruptedException e) {

        }
        // After both joins, whatever the callbacks have not merged yet is merged here.
        if (matrix.mergeAll(afterInitMatrix, false)) {
            notifyMatrixChanged(matrix);
        }
        notifyUpdated();
    }

    public final Matrix getMatrix() {
        return matrix;
    }

    @Override
    public final void onAlbumAction() {
        loadAlbums(matrix, null);
        notifyMatrixChanged(matrix);
    }

    @Override
    public final void onPlaylistAction() {
        loadPlaylists(matrix, null);
        notifyMatrixChanged(matrix);
    }

    /**
     * Empties the live matrix and the accumulated counts; listeners are not notified.
     */
    public final void reset() {
        matrix.clear();
        countCog.clear();
    }

    public final DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Expects JSON of the form {"classes":[{"photos":true},{"music":false}]}. Names are matched
     * ignoring case, unknown names are ignored, and any flag that is not mentioned keeps its
     * value. A read or parse error stops the loop, but entries already applied remain. For any
     * other DataSet type it returns without reading the stream.
     */
    public final void loadDataSetConfig(InputStream in) {
        DefaultDataSet dataSet;
        if (this.dataSet instanceof DefaultDataSet) {
            dataSet = (DefaultDataSet) this.dataSet;
        } else {
            return;
        }
        try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            IOUtils.copy(in, s);
            JSONObject jo = new JSONObject(new String(s.toByteArray()));
            JSONArray ja = jo.getJSONArray("classes");
            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);
                // Only one key per object is used, and both reads take the same first key from a
                // fresh iterator over the unchanged object.
                String k = jo.keys().next();
                boolean v = jo.getBoolean(jo.keys().next());
                switch (k.toLowerCase()) {
                    case "photos": {
                        dataSet.photosEnabled = v;
                        break;
                    }
                    case "videos": {
                        dataSet.videosEnabled = v;
                        break;
                    }
                    case "music": {
                        dataSet.musicEnabled = v;
                        break;
                    }
                    case "documents": {
                        dataSet.documentsEnabled = v;
                        break;
                    }
                    case "albums": {
                        dataSet.albumsEnabled = v;
                        break;
                    }
                    case "playlists": {
                        dataSet.playlistsEnabled = v;
                        break;
                    }
                    case "contacts": {
                        dataSet.contactsEnabled = v;
                        break;
                    }
                    case "messages": {
                        dataSet.messagesEnabled = v;
                        break;
                    }
                    case "calls": {
                        dataSet.callsEnabled = v;
                        break;
                    }
                    case "shares": {
                        dataSet.sharesEnabled = v;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSharesUpdated() {
        // Queued rather than handled here, so the shares load runs on the engine thread.
        sendMessage(MSG_LOAD_SHARES);
    }
}
