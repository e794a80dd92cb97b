/*
 * Runs syncs, backups, restores and pending counts of the device's contacts and calendar events
 * against an HTTP sync server. Public calls check state and queue work on a single worker thread.
 * Each run resolves a SyncSource per database, compares the device items with the links kept in
 * SyncStore (local id, server uid, hashes of both sides), sends and receives the differences,
 * saves a history record and only then reports the end. mSyncing allows one sync at a time,
 * mCancel is polled before each item, and mRunning gates the public calls once stop has run.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.devices.DeviceItem;
import com.vallevel.sync.client.devices.EventsDevice;
import com.vallevel.tools.calendar.CalendarAccountTools;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.transfer.EPIMAccountFilter;
import com.vallevel.transfer.IPIMContainer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The sync service. Syncs and pending counts run one at a time on the service's worker thread,
 * against the server of the SERVER_URL setting (SERVER_WIFI_URL on Wi-Fi when set), and every
 * step reaches the sync observers from that thread.
 * <p>
 * Calendar events: a sync works on the calendar of the CALENDAR_ID setting, else on the calendar
 * chosen in the calendar tools; a backup reads the calendars of the CALENDAR_ACCOUNT account; a
 * restore writes to the CALENDAR_ID calendar. Contacts: every raw contact; new ones go to the
 * default writable account.
 */
public class SyncLauncherImpl implements SyncLauncher {

	private static final String TAG = "SyncLauncherImpl - ";
	/**
	 * Milliseconds stopSync(true) waits for the running sync to end: 30 seconds.
	 */
	private static final long STOP_WAIT = 30000L;

	private final Context mContext;
	private final SyncStore mStore;
	private final Map<String, String> mDefaults;
	/**
	 * Executor owned by the caller; service notices and already-started refusals go through it
	 * rather than the worker.
	 */
	private final Executor mEvents;
	/**
	 * A single thread, so syncs and pending counts queued here run strictly one after another.
	 */
	private final ExecutorService mWorker;
	private final List<SyncObserver> mSyncObservers = new CopyOnWriteArrayList<SyncObserver>();
	private final List<ServiceObserver> mServiceObservers = new CopyOnWriteArrayList<ServiceObserver>();
	/**
	 * True from a successful startSync until finishRun; the compareAndSet in startSync keeps a
	 * second sync from being queued.
	 */
	private final AtomicBoolean mSyncing = new AtomicBoolean(false);
	/**
	 * Monitor that stopSync(true) waits on and finishRun notifies when the flag drops.
	 */
	private final Object mEndLock = new Object();
	/**
	 * Set by stopSync and stop, cleared by startSync; a database run checks it before each item.
	 */
	private volatile boolean mCancel;
	/**
	 * Cleared for good by stop, after which checkRunning rejects settings and start calls.
	 */
	private volatile boolean mRunning = true;

	/** A sync stopped by stopSync. */
	private static class CancelledException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * @param defaults launcher settings used while none is stored, by SyncConfigKey name
	 * @param events thread the service observers are told on
	 */
	public SyncLauncherImpl(Context context, Map<String, String> defaults, Executor events) {
		mContext = context;
		mStore = SyncStore.getInstance(context);
		mDefaults = defaults;
		mEvents = events;
		mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "vallevel-sync");
				t.setDaemon(true);
				return t;
			}
		});
		DeviceFactory.init(context);
	}

	// --- observers ---

	@Override
	public void registerServiceObserver(final ServiceObserver observer) throws SyncException {
		if (observer == null) {
			throw new SyncException("No observer");
		}
		mServiceObservers.add(observer);
		// While the service runs, a new observer is told at once, through the events executor
		// rather than on the caller's thread.
		if (mRunning && !mWorker.isShutdown()) {
			mEvents.execute(new Runnable() {
				@Override
				public void run() {
					observer.onServiceStarted();
				}
			});
		}
	}

	@Override
	public void registerSyncObserver(SyncObserver observer) throws SyncException {
		if (observer == null) {
			throw new SyncException("No observer");
		}
		// An observer already present is not added again, so it hears each step once.
		if (!mSyncObservers.contains(observer)) {
			mSyncObservers.add(observer);
		}
	}

	@Override
	public void unregisterSyncObserver(SyncObserver observer) throws SyncException {
		mSyncObservers.remove(observer);
	}

	private void notifyState(SyncState state, Map<SyncStateKey, Object> details) {
		for (SyncObserver observer : mSyncObservers) {
			// A throwing observer is logged and skipped, so it can neither abort the sync nor keep
			// the other observers from hearing the step.
			try {
				observer.onSyncState(state, details);
			} catch (RuntimeException e) {
				Log.e(CoreConfig.LOG_TAG, TAG + "observer failed on " + state, e);
			}
		}
	}

	/**
	 * Pairs alternating key and value arguments; a trailing key with no value is dropped. For
	 * example, details(ERROR_CODE, CANCELLED) gives {ERROR_CODE=CANCELLED}, and details() gives an
	 * empty map.
	 */
	private static Map<SyncStateKey, Object> details(Object... keyValues) {
		Map<SyncStateKey, Object> map = new EnumMap<SyncStateKey, Object>(SyncStateKey.class);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((SyncStateKey) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	// --- settings ---

	@Override
	public Map<SyncDatabaseConfigKey, Object> getDataBaseConfiguration(SyncDatabase database) throws SyncException {
		checkRunning();
		return mStore.getDatabaseConfiguration(database);
	}

	@Override
	public void registerDatabase(SyncDatabase database, Map<SyncDatabaseConfigKey, Object> configuration) throws SyncException {
		checkRunning();
		mStore.setDatabaseConfiguration(database, configuration);
	}

	@Override
	public Map<SyncConfigKey, Object> getSyncParameters() throws SyncException {
		checkRunning();
		return mStore.getSyncParameters(mDefaults);
	}

	@Override
	public void setSyncParameters(Map<SyncConfigKey, Object> parameters) throws SyncException {
		checkRunning();
		mStore.setSyncParameters(parameters);
	}

	@Override
	public SyncHistoryList getHistory() {
		// Not gated by checkRunning, so the history stays readable after stop.
		return new SyncHistoryList(mStore.getHistory());
	}

	private void checkRunning() throws SyncException {
		if (!mRunning) {
			throw new SyncException("The sync service is stopped");
		}
	}

	// --- sync control ---

	@Override
	public void startSync(final SyncProfile profile, final SyncDatabase[] databases, final SyncType type) throws SyncException {
		checkRunning();
		// Checked before the flag is taken, so a bad call never leaves mSyncing set.
		if (profile == null || databases == null || databases.length == 0) {
			throw new SyncException("Nothing to sync");
		}
		// The flag is taken on the caller's thread, so two quick calls cannot both queue a sync;
		// the refused call returns normally, and the observers get START_SYNC with
		// SYNC_ALREADY_STARTED.
		if (!mSyncing.compareAndSet(false, true)) {
			mEvents.execute(new Runnable() {
				@Override
				public void run() {
					notifyState(SyncState.START_SYNC, details(SyncStateKey.ERROR_CODE, SyncRetCode.SYNC_ALREADY_STARTED));
				}
			});
			return;
		}
		// Cleared only after the flag is won, so a refused call cannot undo a stop aimed at the
		// running sync.
		mCancel = false;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A null type is recorded as a manual sync.
					runSync(profile, databases, type != null ? type : SyncType.SYNC_TYPE_MODE_MANUAL);
				} catch (RuntimeException e) {
					// A runtime failure still releases the flag and ends the sync as INTERNAL, so
					// the next startSync is accepted.
					Log.e(CoreConfig.LOG_TAG, TAG + "sync failed", e);
					finishRun();
					notifyState(SyncState.END_SYNC, details(SyncStateKey.ERROR_CODE, SyncRetCode.INTERNAL));
				}
			}
		});
	}

	/**
	 * Marks the running sync as over; called before its last step is told, so that an observer
	 * may start the next sync at once.
	 */
	private void finishRun() {
		// notifyAll needs the monitor, and setting the flag inside it means a waiter cannot miss
		// the change between its check and its wait.
		synchronized (mEndLock) {
			mSyncing.set(false);
			mEndLock.notifyAll();
		}
	}

	@Override
	public void resumeLastSync() throws SyncException {
		// Resume starts a new sync with the suspended record's profile, type and databases. The
		// record lists only the databases reached, so a sync of CONTACT then EVENT suspended
		// during CONTACT resumes CONTACT alone.
		SyncHistory last = getHistory().getLast();
		if (last == null || !last.Suspended) {
			throw new SyncException("No suspended sync to resume");
		}
		SyncDatabase[] databases = new SyncDatabase[last.Databases.length];
		for (int i = 0; i < databases.length; i++) {
			databases[i] = last.Databases[i].DatabaseName;
		}
		startSync(last.Profile, databases, last.Type);
	}

	@Override
	public boolean isSyncing() {
		return mSyncing.get();
	}

	@Override
	public void stopSync(boolean wait) throws SyncException {
		// Returns at once when no sync runs; otherwise the sync ends as CANCELLED at its next item
		// check.
		if (!mSyncing.get()) {
			return;
		}
		mCancel = true;
		if (wait) {
			// Every wait counts against one deadline, so spurious wake-ups do not stretch the 30
			// seconds.
			long deadline = System.currentTimeMillis() + STOP_WAIT;
			synchronized (mEndLock) {
				while (mSyncing.get()) {
					long remaining = deadline - System.currentTimeMillis();
					// Throws with mCancel still set, so the sync still ends at its next check.
					if (remaining <= 0) {
						throw new SyncException("The sync did not stop in time");
					}
					try {
						mEndLock.wait(remaining);
					} catch (InterruptedException e) {
						throw new SyncException("Interrupted while stopping the sync", e);
					}
				}
			}
		}
	}

	@Override
	public void resetSyncData() throws SyncException {
		// Waits for a running sync first, so the store is not cleared while a run is still writing
		// links.
		stopSync(true);
		mStore.reset();
	}

	@Override
	public void getPendingCount(final SyncDatabase[] databases) throws SyncException {
		checkRunning();
		if (databases == null || databases.length == 0) {
			throw new SyncException("No database");
		}
		// Queued on the worker without taking mSyncing, so a count asked for during a sync runs
		// after the sync ends.
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				long total = 0;
				for (SyncDatabase database : databases) {
					// A database whose count fails is logged and adds nothing; the others still
					// count.
					try {
						total += countPending(database);
					} catch (RuntimeException e) {
						Log.e(CoreConfig.LOG_TAG, TAG + "pending count of " + database + " failed", e);
					}
				}
				notifyState(SyncState.GET_PENDING_COUNT, details(SyncStateKey.PENDING_COUNT, Long.valueOf(total)));
			}
		});
	}

	/**
	 * Stops the service: the running sync is cancelled and the service observers told, on the
	 * caller's thread.
	 */
	public void stop() {
		// mCancel makes a running sync end as CANCELLED at its next item; shutdown lets it and any
		// queued work finish but accepts no new work.
		mCancel = true;
		mRunning = false;
		// Service observers are told on the caller's thread, possibly before the worker has
		// finished.
		for (ServiceObserver observer : mServiceObservers) {
			observer.onServiceStopped();
		}
		mServiceObservers.clear();
		mWorker.shutdown();
	}

	// --- the sync itself ---

	private void runSync(SyncProfile profile, SyncDatabase[] databases, SyncType type) {
		SyncHistory history = new SyncHistory();
		history.Profile = profile;
		history.Type = type;
		history.Databases = new SyncHistory.DatabaseHistory[0];

		// Settings are read when the run starts, so a change made while the sync was queued
		// applies.
		Map<SyncConfigKey, Object> params = mStore.getSyncParameters(mDefaults);
		NetworkInfo network = activeNetwork();
		boolean connected = network != null && network.isConnected();
		boolean wifi = connected && network.getType() == ConnectivityManager.TYPE_WIFI;
		// Only a live non-Wi-Fi connection breaks the Wi-Fi-only rule; with no network the run
		// goes on to the URL check and then to NETWORK_UNAVAILABLE.
		if (connected && !wifi && params.get(SyncConfigKey.SYNC_TRANSFER_MODE) == SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI_ONLY) {
			endBeforeStart(history, SyncRetCode.TRANSFER_MODE_MISMATCH);
			return;
		}
		String url = (String) params.get(SyncConfigKey.SERVER_URL);
		// The Wi-Fi URL replaces SERVER_URL only on Wi-Fi and only when it is set.
		if (wifi && params.get(SyncConfigKey.SERVER_WIFI_URL) != null) {
			url = (String) params.get(SyncConfigKey.SERVER_WIFI_URL);
		}
		if (!isValidUrl(url)) {
			endBeforeStart(history, SyncRetCode.INVALID_URL);
			return;
		}

		// START_SYNC without ERROR_CODE means the sync really began; the refusals above carry
		// their code on the same state.
		notifyState(SyncState.START_SYNC, details());
		if (!connected) {
			// With no connection the sync counts as started, so it ends with END_SYNC and a
			// history record.
			end(history, SyncRetCode.NETWORK_UNAVAILABLE, false);
			return;
		}

		SyncServerClient client = new SyncServerClient(url);
		List<SyncHistory.DatabaseHistory> done = new ArrayList<SyncHistory.DatabaseHistory>();
		SyncRetCode overall = SyncRetCode.OK;
		boolean suspended = false;
		// Databases run in the order given, each with its own source and history.
		for (SyncDatabase database : databases) {
			DatabaseRun run = new DatabaseRun(database, profile, client);
			SyncRetCode code = run.execute();
			done.add(run.history);
			// A suspension ends the whole sync and is reported as COMMUNICATION, with the record
			// marked resumable.
			if (run.suspended) {
				suspended = true;
				overall = SyncRetCode.COMMUNICATION;
				break;
			}
			if (code == SyncRetCode.CANCELLED) {
				overall = SyncRetCode.CANCELLED;
				break;
			}
			// The first code other than OK or PARTIAL_OK sticks, while a PARTIAL_OK gives way to a
			// later error: PARTIAL_OK, then COMMUNICATION, then FORBIDDEN ends as COMMUNICATION.
			if (code != SyncRetCode.OK && (overall == SyncRetCode.OK || overall == SyncRetCode.PARTIAL_OK)) {
				overall = code;
			}
		}
		// Databases reached before a break stay in the record; the ones after it are left out.
		history.Databases = done.toArray(new SyncHistory.DatabaseHistory[done.size()]);
		end(history, overall, suspended);
	}

	/** A sync refused before it starts: START_SYNC carries the reason. */
	private void endBeforeStart(SyncHistory history, SyncRetCode code) {
		history.Date = System.currentTimeMillis();
		history.Status = code;
		// A refused sync is recorded too, with an empty database list.
		mStore.addHistory(history);
		// The flag is released before the notice, so an observer may start the next sync from the
		// callback.
		finishRun();
		notifyState(SyncState.START_SYNC, details(SyncStateKey.ERROR_CODE, code));
	}

	/** Records the sync, then tells its end (so that observers reading the history see it). */
	private void end(SyncHistory history, SyncRetCode code, boolean suspended) {
		history.Date = System.currentTimeMillis();
		history.Status = code;
		history.Suspended = suspended;
		mStore.addHistory(history);
		// As in endBeforeStart, the flag is released before observers hear the end.
		finishRun();
		if (suspended) {
			notifyState(SyncState.SUSPENDED, details(SyncStateKey.ERROR_CODE, code));
		} else {
			notifyState(SyncState.END_SYNC, details(SyncStateKey.ERROR_CODE, code));
		}
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	private static boolean isValidUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		try {
			String protocol = new URL(url).getProtocol();
			return "http".equals(protocol) || "https".equals(protocol);
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * The device items a sync of the database works on, or null with the reason in error[0].
	 */
	private SyncSource resolveSource(SyncDatabase database, SyncProfile profile, SyncRetCode[] error) {
		if (database == SyncDatabase.CONTACT) {
			// Contacts ignore the profile and the database settings; new contacts go to the
			// account AccountController returns.
			return new ContactsSyncSource(DeviceFactory.getContactsDevice(), new AccountController(mContext, -1, true, false, null).getAccount());
		}
		EventsDevice events = DeviceFactory.getEventsDevice();
		Map<SyncDatabaseConfigKey, Object> config = mStore.getDatabaseConfiguration(database);
		switch (profile) {
		case BACKUP: {
			// CALENDAR_ACCOUNT is compared as text with each calendar account's id, so 42 matches
			// id "42"; the first match that has calendars wins, read-only, since the target is -1.
			Integer account = (Integer) config.get(SyncDatabaseConfigKey.CALENDAR_ACCOUNT);
			if (account == null) {
				error[0] = SyncRetCode.CALENDAR_NOT_SELECTED;
				return null;
			}
			for (IPIMContainer container : CalendarAccountTools.getCalendarAccounts(mContext, EPIMAccountFilter.TYPE_ALL)) {
				if (String.valueOf(account).equals(container.getId())) {
					List<Long> ids = events.getCalendarIds(container.getName(), container.getType());
					if (!ids.isEmpty()) {
						return new EventsSyncSource(events, ids, -1);
					}
				}
			}
			error[0] = SyncRetCode.CALENDAR_NOT_AVAILABLE;
			return null;
		}
		case RESTORE: {
			Long calendar = (Long) config.get(SyncDatabaseConfigKey.CALENDAR_ID);
			if (calendar == null) {
				error[0] = SyncRetCode.CALENDAR_NOT_SELECTED;
				return null;
			}
			if (events.getCalendarAccount(calendar) == null) {
				error[0] = SyncRetCode.CALENDAR_NOT_AVAILABLE;
				return null;
			}
			// A restore reads, links and writes the configured calendar only.
			return new EventsSyncSource(events, Collections.singletonList(calendar), calendar);
		}
		default: {
			long calendar;
			Long configured = (Long) config.get(SyncDatabaseConfigKey.CALENDAR_ID);
			if (configured != null) {
				calendar = configured;
			} else {
				// Without CALENDAR_ID, the calendar tools' state decides: 3 takes their sync
				// calendar, 1 or 4 give CALENDAR_NOT_AVAILABLE, and any other value gives
				// CALENDAR_NOT_SELECTED.
				int state = CalendarTools.checkCalendarState(mContext, false, new ArrayList<CalendarTools.TCalendar>());
				if (state == 3) {
					calendar = CalendarTools.getSyncCalendarId(mContext);
				} else {
					error[0] = (state == 1 || state == 4) ? SyncRetCode.CALENDAR_NOT_AVAILABLE : SyncRetCode.CALENDAR_NOT_SELECTED;
					return null;
				}
			}
			// A calendar id with no account on the device is treated as gone.
			if (events.getCalendarAccount(calendar) == null) {
				error[0] = SyncRetCode.CALENDAR_NOT_AVAILABLE;
				return null;
			}
			return new EventsSyncSource(events, Collections.singletonList(calendar), calendar);
		}
		}
	}

	/** Local changes of the database not yet sent: new, changed and deleted items. */
	private long countPending(SyncDatabase database) {
		// Uses the same source and the same link comparison as sync, so the count matches what a
		// sync would send.
		SyncSource source = resolveSource(database, SyncProfile.SYNC, new SyncRetCode[1]);
		if (source == null) {
			// When no calendar resolves, every writable calendar is counted, read-only, with no
			// target.
			EventsDevice events = DeviceFactory.getEventsDevice();
			source = new EventsSyncSource(events, events.getWritableCalendarIds(), -1);
		}
		Map<Long, SyncStore.Link> links = mStore.getLinks(database);
		Set<Long> present = new HashSet<Long>();
		long count = 0;
		for (DeviceItem item : source.list()) {
			present.add(item.localId);
			SyncStore.Link link = links.get(item.localId);
			// New or changed since last sent: there is no link, or the data's hash differs from
			// the stored local hash.
			if (link == null || !hash(item.data).equals(link.localHash)) {
				count++;
			}
		}
		for (SyncStore.Link link : links.values()) {
			// Linked items in scope that are no longer on the device count as deletions.
			if (source.inScope(link) && !present.contains(link.localId)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Gives the lowercase hex SHA-1 of the UTF-8 bytes, always 40 characters; both names are
	 * required on every Java platform, so the catch only rethrows them unchecked.
	 */
	static String hash(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One database's part of a sync. */
	private class DatabaseRun {
		final SyncDatabase database;
		final SyncProfile profile;
		final SyncServerClient client;
		final SyncHistory.DatabaseHistory history = new SyncHistory.DatabaseHistory();
		/**
		 * Set only when a transfer fails after at least one item has moved, which makes the sync
		 * resumable.
		 */
		boolean suspended;
		/**
		 * Counts items sent, deleted or received in this run, failed writes included; it separates
		 * a suspension from a plain COMMUNICATION failure.
		 */
		int transferred;
		/**
		 * Device writes that were refused; any one makes the run PARTIAL_OK.
		 */
		int failures;

		DatabaseRun(SyncDatabase database, SyncProfile profile, SyncServerClient client) {
			this.database = database;
			this.profile = profile;
			this.client = client;
			history.DatabaseName = database;
		}

		SyncRetCode execute() {
			SyncRetCode[] error = new SyncRetCode[1];
			SyncSource source = resolveSource(database, profile, error);
			if (source == null) {
				// With no source, the resolver's reason becomes the run's code and the history
				// keeps zero counts.
				return error[0];
			}
			try {
				List<DeviceItem> current;
				switch (profile) {
				case BACKUP:
					current = backup(source);
					break;
				case RESTORE:
					current = restore(source);
					break;
				default:
					current = sync(source);
					break;
				}
				// Counting happens only when the run completes; a run that ends by exception
				// leaves the in-sync totals at zero.
				countInSync(source, current);
				return failures > 0 ? SyncRetCode.PARTIAL_OK : SyncRetCode.OK;
			} catch (CancelledException e) {
				return SyncRetCode.CANCELLED;
			} catch (SyncServerClient.ServerException e) {
				Log.w(CoreConfig.LOG_TAG, TAG + e.getMessage());
				// A server refusal carries its own code and never suspends the sync.
				return e.code;
			} catch (IOException e) {
				Log.w(CoreConfig.LOG_TAG, TAG + database + " transfer failed: " + e);
				// An IO failure before anything moved is a plain COMMUNICATION failure; after
				// that, the sync is suspended so it can be resumed.
				suspended = transferred > 0;
				return SyncRetCode.COMMUNICATION;
			}
		}

		private void checkCancel() throws CancelledException {
			if (mCancel) {
				throw new CancelledException();
			}
		}

		/** Sends every item of the set. */
		private List<DeviceItem> backup(SyncSource source) throws IOException, SyncServerClient.ServerException, CancelledException {
			// Sends every item, changed or not, reusing existing uids; a backup neither deletes,
			// receives nor moves the anchor.
			List<DeviceItem> items = source.list();
			Map<Long, SyncStore.Link> links = mStore.getLinks(database);
			notifyState(SyncState.SENDING_NUMBER_OF_CHANGES, details(SyncStateKey.ITEMS_COUNT, Long.valueOf(items.size())));
			int position = 0;
			for (DeviceItem item : items) {
				checkCancel();
				send(item, links.get(item.localId), ++position);
			}
			return items;
		}

		/** Sends the local changes, then applies the server's. */
		private List<DeviceItem> sync(SyncSource source) throws IOException, SyncServerClient.ServerException, CancelledException {
			List<DeviceItem> items = source.list();
			Map<Long, SyncStore.Link> links = mStore.getLinks(database);
			List<DeviceItem> outgoing = new ArrayList<DeviceItem>();
			Set<Long> present = new HashSet<Long>();
			for (DeviceItem item : items) {
				present.add(item.localId);
				SyncStore.Link link = links.get(item.localId);
				if (link == null || !hash(item.data).equals(link.localHash)) {
					outgoing.add(item);
				}
			}
			List<SyncStore.Link> deletions = new ArrayList<SyncStore.Link>();
			for (SyncStore.Link link : links.values()) {
				if (source.inScope(link) && !present.contains(link.localId)) {
					deletions.add(link);
				}
			}

			notifyState(SyncState.SENDING_NUMBER_OF_CHANGES, details(SyncStateKey.ITEMS_COUNT, Long.valueOf(outgoing.size() + deletions.size())));
			int position = 0;
			for (DeviceItem item : outgoing) {
				checkCancel();
				// The returned link is put back into the map, so the uid index built below also
				// covers items first sent in this run.
				links.put(item.localId, send(item, links.get(item.localId), ++position));
			}
			for (SyncStore.Link link : deletions) {
				checkCancel();
				position++;
				// Deletions are reported with an empty name and size 0, numbered after the sent
				// items: 3 sent and 2 deleted give positions 4 and 5 of 5.
				notifyState(SyncState.SENDING_ITEMS, details(SyncStateKey.ITEM_DISPLAY_NAME, "", SyncStateKey.ITEM_POSITION, Long.valueOf(position),
						SyncStateKey.ITEM_CURRENT_SIZE, Long.valueOf(0)));
				client.deleteItem(database, link.uid);
				// The link goes only after the server delete succeeds; a failure throws first, so
				// the deletion is tried again next time.
				mStore.removeLink(database, link.localId);
				links.remove(link.localId);
				transferred++;
				history.ServerHistory.NumberDeleted++;
			}

			// Asks for the server changes since the anchor stored for this source's scope, so each
			// calendar scope keeps its own position.
			SyncServerClient.Changes changes = client.getChanges(database, mStore.getAnchor(database, source.scope));
			Map<String, SyncStore.Link> byUid = new HashMap<String, SyncStore.Link>();
			for (SyncStore.Link link : links.values()) {
				byUid.put(link.uid, link);
			}
			List<SyncServerClient.ServerItem> incoming = new ArrayList<SyncServerClient.ServerItem>();
			for (SyncServerClient.ServerItem item : changes.items) {
				SyncStore.Link link = byUid.get(item.uid);
				// Items linked to local items out of scope, such as events of another calendar,
				// are left alone.
				if (link != null && !source.inScope(link)) {
					continue;
				}
				if (item.deleted) {
					// A server deletion matters only for an item that has a link.
					if (link != null) {
						incoming.add(item);
					}
				} else if (item.data != null) {
					// An unlinked item is taken only when the source can create items, a linked
					// one only when its data differs from what was last sent or received, so items
					// this run just sent come back as no-ops.
					if (link == null ? source.canWrite() : !hash(item.data).equals(link.serverHash)) {
						incoming.add(item);
					}
				}
			}
			Set<Long> written = receive(source, incoming, byUid);
			// The anchor advances only after every incoming item was handled; a cancel or failure
			// earlier keeps the old anchor, so those changes are fetched again.
			mStore.putAnchor(database, source.scope, changes.anchor);
			// When nothing was written, the first listing is reused for the counts; otherwise the
			// device is listed again.
			return written.isEmpty() ? items : refresh(source, written);
		}

		/** Writes the server's items that are not in the restored set (a backed-up item of another calendar is written again). */
		private List<DeviceItem> restore(SyncSource source) throws IOException, SyncServerClient.ServerException, CancelledException {
			// Asks for the changes from anchor 0, neither reading nor moving the stored anchor.
			SyncServerClient.Changes changes = client.getChanges(database, 0);
			Map<String, SyncStore.Link> byUid = new HashMap<String, SyncStore.Link>();
			for (SyncStore.Link link : mStore.getLinks(database).values()) {
				if (source.inScope(link)) {
					byUid.put(link.uid, link);
				}
			}
			List<SyncServerClient.ServerItem> incoming = new ArrayList<SyncServerClient.ServerItem>();
			for (SyncServerClient.ServerItem item : changes.items) {
				if (item.deleted || item.data == null) {
					continue;
				}
				SyncStore.Link link = byUid.get(item.uid);
				// A server item is written when it has no link in scope or its linked item is
				// gone, unless the source finds an equal item already present (contacts by display
				// name).
				if ((link == null || !source.exists(link.localId)) && !source.isPresent(item.data)) {
					incoming.add(item);
				}
			}
			Set<Long> written = receive(source, incoming, byUid);
			// A restore always lists the device again, as refresh does when nothing was written.
			return refresh(source, written);
		}

		/** Sends one item, links it and returns the link. */
		private SyncStore.Link send(DeviceItem item, SyncStore.Link link, int position) throws IOException, SyncServerClient.ServerException {
			// The size is the data's length in characters, reported as ITEM_SIZE and as the final
			// ITEM_CURRENT_SIZE.
			long size = item.data.length();
			notifyState(SyncState.SENDING_ITEMS, details(SyncStateKey.ITEM_DISPLAY_NAME, item.displayName, SyncStateKey.ITEM_POSITION,
					Long.valueOf(position), SyncStateKey.ITEM_CURRENT_SIZE, Long.valueOf(0)));
			notifyState(SyncState.TOTAL_NUMBER_OF_ITEMS, details(SyncStateKey.ITEM_SIZE, Long.valueOf(size)));
			boolean isNew = link == null;
			if (isNew) {
				link = new SyncStore.Link();
				link.localId = item.localId;
				// A new item gets a random uid, which names it on the server from then on.
				link.uid = UUID.randomUUID().toString();
			}
			// The upload comes before the link is stored, so an item whose upload throws keeps its
			// old link and is sent again next time.
			client.putItem(database, link.uid, item.data);
			link.parentId = item.parentId;
			link.localHash = hash(item.data);
			// Both hashes match after sending, so the server returning the same data later is not
			// written back.
			link.serverHash = link.localHash;
			mStore.putLink(database, link);
			transferred++;
			if (isNew) {
				history.ServerHistory.NumberAdded++;
			} else {
				history.ServerHistory.NumberReplaced++;
			}
			notifyState(SyncState.SENDING_ITEMS, details(SyncStateKey.ITEM_DISPLAY_NAME, item.displayName, SyncStateKey.ITEM_POSITION,
					Long.valueOf(position), SyncStateKey.ITEM_CURRENT_SIZE, Long.valueOf(size)));
			return link;
		}

		/** Applies server items to the device; returns the ids of the device items written. */
		private Set<Long> receive(SyncSource source, List<SyncServerClient.ServerItem> incoming, Map<String, SyncStore.Link> byUid)
				throws CancelledException {
			Set<Long> written = new HashSet<Long>();
			notifyState(SyncState.RECEIVING_NUMBER_OF_CHANGES, details(SyncStateKey.ITEMS_COUNT, Long.valueOf(incoming.size())));
			int position = 0;
			for (SyncServerClient.ServerItem item : incoming) {
				checkCancel();
				position++;
				// Deleted server items carry no data, so they are shown with an empty name and
				// size 0.
				long size = item.data != null ? item.data.length() : 0;
				String name = item.data != null ? source.displayName(item.data) : "";
				notifyState(SyncState.RECEIVING_ITEMS, details(SyncStateKey.ITEM_DISPLAY_NAME, name, SyncStateKey.ITEM_POSITION,
						Long.valueOf(position), SyncStateKey.ITEM_CURRENT_SIZE, Long.valueOf(0)));
				notifyState(SyncState.TOTAL_NUMBER_OF_ITEMS, details(SyncStateKey.ITEM_SIZE, Long.valueOf(size)));
				SyncStore.Link link = byUid.get(item.uid);
				if (item.deleted) {
					// A local item already gone counts as deleted too; incoming deletions always
					// have a link, since sync keeps only linked ones.
					if (!source.exists(link.localId) || source.delete(link.localId)) {
						mStore.removeLink(database, link.localId);
						history.ClientHistory.NumberDeleted++;
					} else {
						failures++;
					}
				} else if (link != null && source.exists(link.localId)) {
					if (source.update(link.localId, item.data)) {
						// Only the server hash changes here; refresh fills the local hash from the
						// device's own listing of the item.
						link.serverHash = hash(item.data);
						mStore.putLink(database, link);
						written.add(link.localId);
						history.ClientHistory.NumberReplaced++;
					} else {
						failures++;
					}
				} else {
					long id = source.insert(item.data);
					if (id < 0) {
						failures++;
					} else {
						// The link of the vanished item is dropped before the new local id is
						// linked under the same uid.
						if (link != null) {
							mStore.removeLink(database, link.localId);
						}
						SyncStore.Link created = new SyncStore.Link();
						created.localId = id;
						// Contacts give 0, events the target calendar.
						created.parentId = source.parentOfInserted(id);
						created.uid = item.uid;
						created.serverHash = hash(item.data);
						mStore.putLink(database, created);
						written.add(id);
						history.ClientHistory.NumberAdded++;
					}
				}
				transferred++;
				notifyState(SyncState.RECEIVING_ITEMS, details(SyncStateKey.ITEM_DISPLAY_NAME, name, SyncStateKey.ITEM_POSITION,
						Long.valueOf(position), SyncStateKey.ITEM_CURRENT_SIZE, Long.valueOf(size)));
			}
			return written;
		}

		/** Lists the set again and records how the device shows the items just written. */
		private List<DeviceItem> refresh(SyncSource source, Set<Long> written) {
			List<DeviceItem> items = source.list();
			if (written.isEmpty()) {
				return items;
			}
			Map<Long, SyncStore.Link> links = mStore.getLinks(database);
			for (DeviceItem item : items) {
				SyncStore.Link link = links.get(item.localId);
				// Only items written in this run get a new local hash and parent; their server
				// hash stays as received.
				if (link != null && written.contains(item.localId)) {
					link.localHash = hash(item.data);
					link.parentId = item.parentId;
					mStore.putLink(database, link);
				}
			}
			return items;
		}

		/** Fills the history with the items in sync, in total and per account. */
		private void countInSync(SyncSource source, List<DeviceItem> items) {
			Map<Long, SyncStore.Link> links = mStore.getLinks(database);
			Map<SyncAccount, Integer> bySource = new LinkedHashMap<SyncAccount, Integer>();
			int total = 0;
			for (DeviceItem item : items) {
				// Items without a link are not in sync, so a new item not yet sent is left out of
				// the totals.
				if (links.containsKey(item.localId)) {
					total++;
					// SyncAccount equality uses name and type, so the calendars of one account add
					// up under a single entry.
					SyncAccount account = source.accountOf(item);
					Integer n = bySource.get(account);
					bySource.put(account, n == null ? 1 : n + 1);
				}
			}
			history.NumberItemsInSyncTotal = total;
			history.NumberItemsInSyncBySource = bySource;
		}
	}
}
