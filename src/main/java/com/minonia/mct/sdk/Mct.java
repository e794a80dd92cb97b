/*
 * Mct is a process-wide singleton that ties the content-transfer SDK together. configure must run
 * first: it builds the DB, the message utility and the extraction engine, and opens the
 * preferences. Until it has run, the methods that use these fail. loadInventory gets an
 * ItemCollection in one of two ways, chosen by tag: "cloud" downloads and parses inventory.txt,
 * while any other tag extracts content locally. It then syncs the collection into the DB, loads
 * settings the same way and sets the status to 100. Most other public methods pass straight
 * through to the DB, the engine or the remote storage managers; the stored tag in preferences and
 * the status value are shared across calls.
 */
package com.minonia.mct.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.content.extraction.ExtractionResult;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.engines.ExtractionEngine$PercentageCallback;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer.ServiceConnectionListener;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.cache.TransferCache;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mct implements MobileContentTransfer {

	private ExtractionEngine extractionEngine;
	private Map<String, RemoteStorageManager> remoteStorageManagers;
	private Context context;
	private Log log;
	private SharedPreferences preferences;
	/**
	 * The shared TransferCache, cleared at the start of each loadInventory and by
	 * onTransferFinished; getTransferFile gives the File used to download a remote path such as
	 * "/inventory.txt".
	 */
	private TransferCache transferCache;

	private MctMessagesUtil messagesUtil;
	private DB db;
	int clientVersion;
	
	private FeedbackScore feedbackScore;
	/**
	 * Created on the first getInstance call and then returned by every later call.
	 */
	private static Mct instance;
	/**
	 * Keeps the last DataCollection parsed by loadDataCollection, so a failed download returns the
	 * earlier value, or null if none was ever parsed.
	 */
	private DataCollection dataCollection;
	/**
	 * Names of networks whose saved Wi-Fi configurations removeRouterNetworks deletes; may be
	 * null, which makes that method do nothing.
	 */
	private RoutersList routersList;
	
	public static Mct getInstance() {
		if (instance == null) {
			instance = new Mct();
		}
		return instance;
	}
	
	/**
	 * clientVersion holds the extraction percentage: loadInventory sets 0 before local extraction,
	 * the engine's percentage while it runs, and 100 when loading ends (the inventory is ready).
	 * Synchronized so other threads see the latest value.
	 */
	public final synchronized int getStatus() {
		return clientVersion;
	}
	
	/**
	 * Uses the same lock as getStatus; also called from the engine's percentage callback during
	 * extraction.
	 */
	public final synchronized void setVersion(int value) {
		clientVersion = value;
	}
	
	@Override
	public final void configure(Context context, Log log, Map<String, RemoteStorageManager> remoteStorageManagers, 
			FileOutputStreamFactory fileOutputStreamFactory, String syncTypes, 
			RoutersList routersList, boolean extractionFlag, boolean extractionOption, List<String> extractionTypes) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		if (log == null) {
			throw new IllegalArgumentException("log is null");
		}
		if (remoteStorageManagers == null || remoteStorageManagers.size() == 0) {
			throw new IllegalArgumentException("remoteStorageManagers is null or empty");
		}
		this.context = context;
		this.log = log;
		this.remoteStorageManagers = remoteStorageManagers;
		db = new DB(this.context);
		transferCache = TransferCache.getInstance();
		messagesUtil = new MctMessagesUtil(this.context, this.log, fileOutputStreamFactory);
		try {
			extractionEngine = new ExtractionEngine(this.context, this.log, messagesUtil, syncTypes,
					extractionFlag, extractionOption, extractionTypes);
			addDefaultCategories(false);
		} catch (IOException ioe) { 
			throw new IllegalArgumentException("Could not create ExtractionEngine");
		}
		// The private "mctsdk" preferences file holds the "tag" value read and written by
		// updateTag.
		preferences = context.getSharedPreferences("mctsdk", Context.MODE_PRIVATE);
		this.routersList = routersList;
	}
	
	private Mct() {
	}
	
	public final Context getContext() {
		return context;
	}

	public final Log getLog() {
		return log;
	}
	
	public final Map<String, RemoteStorageManager> getRemoteStorageManagers() {
		return remoteStorageManagers;
	}

	@Override
	public final void bindTransferService(Context c, final ServiceConnectionListener listener) {
		ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				listener.onServiceConnected(this, (TransferServiceRemoteInterface) iBinder);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(context, TransferService.class);
		c.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public final synchronized void limitReturnedSize() {
		// Replaces the engine's sync types with just these three.
		extractionEngine.setSyncTypes("contacts.sync,photos.sync,videos.sync");
	}
	
	@Override
	public final ItemCollection loadInventory(String tag, final ContentProgress progress) {

		ItemCollection itemCollection = null;
		
		if (updateTag(tag)) {
			//clear db
			db.clearAll();
		}

		// Clear cache
		transferCache.clear();
		// On "cloud" any download, read or parse failure goes to progress.onError and leaves
		// itemCollection null. The DB sync is then skipped, but settings are still loaded and the
		// status still reaches 100.
		if ("cloud".equals(tag)) {
			// download inventory
			try {
				RemoteStorageManager rm = remoteStorageManagers.get("cloud");
				File transferFile = transferCache.getTransferFile(rm, "/inventory.txt");
				File inventory = rm.download(transferFile, new TransferCallback() {
					@Override
					public final void onProgress(ProgressInfo pi) {
						progress.onProgress(pi);						
					}
					
					@Override
					public final void onError(RemoteStorageManagerException e) {
						progress.onError(e);	
					}
					
					@Override
					public final void onComplete() {
						progress.onComplete();						
					}
				});
				if (inventory != null) {
					String items = readFile(inventory.getLocalPath());
					if (!TextUtils.isEmpty(items) && !TextUtils.isEmpty(items)) {
						JSONObject jsonObject = new JSONObject(items);
						new JSONHelper();
						itemCollection = JSONHelper.parseItemCollection(jsonObject);
					}
				}
			} catch (RemoteStorageManagerException | JSONException | IOException | P2PJsonException p2pje) {
				progress.onError(p2pje);
			}
		} else {
			// Before extraction the marker is set to 0. Each percentage the engine reports is stored,
			// so a peer asking for the inventory meanwhile is told how far extraction is.
			setVersion(0);
			extractionEngine.setPercentageCallback(new ExtractionEngine$PercentageCallback() {
				@Override
				public void onPercentage(int percentage) {
					setVersion(percentage);
				}
			});
			extractionEngine.extract(progress);
			// The engine's collection and settings are read as soon as extract returns and are
			// combined into the returned ItemCollection.
			itemCollection = new ExtractionResult(extractionEngine.getItemCollection(), extractionEngine.getSettings()).toItemCollection();
		}
		if (itemCollection != null) {
			Item i = itemCollection.getItem("contacts.sync");
			if (i != null) {
				// A contacts item with an empty path is given the cache directory plus
				// CONTACTS_FILE_NAME as its path before the sync.
				if (i.getPath().length() == 0) {
					String path = context.getCacheDir().getAbsolutePath() + java.io.File.separator + RemoteStorageManager.CONTACTS_FILE_NAME;
					i.setPath(path);
				}
			}
			// Only "p2p" loads also drop missing files from the DB after the sync.
			db.syncCollection(itemCollection);
			if ("p2p".equals(tag)) {
				db.removeMissingFiles();
			}
		}
		
		// The returned Settings is not used here; loadSettings saves it to the DB itself.
		loadSettings(tag, progress);
		// Set even after a failed cloud load, so getStatus reports 100 whenever loading has ended.
		setVersion(100);
		return itemCollection;
	}

	/**
	 * For "cloud", reads settings.txt through the "cloud" manager, reporting failures to progress. Other tags
	 * take the engine's settings. Settings are saved only when non-null.
	 */
	private Settings loadSettings(String tag, final ContentProgress progress) {
		Settings settings = null;
		// The tag was just stored by loadInventory, so when called from there this updateTag
		// writes nothing and its result is ignored.
		updateTag(tag);
		if ("cloud".equals(tag)) {
			// download settings

			try {
				RemoteStorageManager rm = remoteStorageManagers.get("cloud");
				File transferFile = transferCache.getTransferFile(rm, "/settings.txt");
				File fsettings = rm.download(transferFile, new TransferCallback() {
					@Override
					public final void onProgress(ProgressInfo pi) {
						progress.onProgress(pi);						
					}
					
					@Override
					public final void onError(RemoteStorageManagerException e) {
						progress.onError(e);	
					}
					
					@Override
					public final void onComplete() {
						progress.onComplete();						
					}
				});
				if (fsettings != null) {
					String sSettings = readFile(fsettings.getLocalPath());
					if (!TextUtils.isEmpty(sSettings) && !TextUtils.isEmpty(sSettings)) {
						JSONObject os = new JSONObject(sSettings);
						settings = new Settings(os);
					}
				}
			} catch (RemoteStorageManagerException | JSONException | IOException | P2PJsonException p2pje) {
				progress.onError(p2pje);
			}
		} else {
			settings = extractionEngine.getSettings();
		}
		
		if (settings != null) {
			db.saveSettings(settings);
		}
		return settings;
	}

	// Stores the tag and returns true when it replaces a different stored tag
	private boolean updateTag(String tag) {
		// Cases: nothing stored stores the tag and returns false; stored "cloud" with tag "cloud"
		// writes nothing and returns false; stored "cloud" with tag "p2p" stores "p2p" and returns
		// true. A null tag throws NullPointerException once a tag is stored; commit writes
		// synchronously.
		String oldTag = preferences.getString("tag", null);
		boolean installedTagExists = !TextUtils.isEmpty(oldTag);
		boolean tagsDontMatch = installedTagExists && !tag.equals(oldTag);
		if (tagsDontMatch || !installedTagExists) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("tag", tag);
			editor.commit();
		}
		return tagsDontMatch;
	}

	/**
	 * Reads the file as UTF-8, one line at a time, and appends "\n" after every line: "a\r\nb"
	 * becomes "a\nb\n". Closing the BufferedReader closes the wrapped streams, and errors on close
	 * are ignored.
	 */
	private String readFile(String fileName) throws IOException {
		StringBuilder returnString = new StringBuilder();
		FileInputStream fis = new FileInputStream(fileName);
		InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
		BufferedReader inp = new BufferedReader(isr);
		boolean doneReading = false;
		try {
			while (!doneReading) {
				String str = inp.readLine();
				doneReading = (str == null) ? true : false;
				if (!doneReading) {
					returnString.append(str);
					returnString.append("\n");
				}
			}
		} finally {
			try {
				inp.close();
			} catch (IOException ioe) {
			}
		}
		return returnString.toString();
	}
	
	public final MctMessagesUtil getMessagesUtil() {
		return messagesUtil;
	}	
	
	@Override
	public final void setCategorySelected(String catId, boolean isSelected, int numItems) {
		db.setTypeStatus(catId, isSelected, numItems);
	}

	@Override
	public final List<TransferableCategory> getTransferableCategories(int version, boolean smartCategoriesVisible) {
		List<TransferableCategory> listCategories = null;
		listCategories = db.refreshCategories(version, smartCategoriesVisible);
		return listCategories;
	}

	@Override
	public final Map<String, Item> getPendingItems() {
		// Returns the DB's standard items under the "pending" key, mapped by item id such as
		// "contacts.sync".
		return db.getStandardItems("pending");
	}

	@Override
	public final List<ItemCategory> getItemCategories() {
		return db.getItemCategories();
	}

	@Override
	public final Map<String, List<Item>> getPendingItemsByType() {
		return db.getPendingItemsByType();
	}

	@Override
	public final int countPending() {
		return db.countPending();
	}

	@Override
	public final UsageInfo getUsageInfo(String key) throws RemoteStorageManagerException {
		// The key must name a configured manager; an unknown key gives a null manager and a
		// NullPointerException.
		RemoteStorageManager rm = remoteStorageManagers.get(key);
		return rm.getUsageInfo();
	}

	public final int getExtractionCount() {
		return extractionEngine.getTotalCount();
	}

	public final void setFeedbackScore(FeedbackScore feedbackScore) {
		this.feedbackScore = feedbackScore;
	}

	public final FeedbackScore getFeedbackScore() {
		return feedbackScore;
	}

	@Override
	public final DataCollection loadDataCollection(final ContentProgress progress) {
		// Downloads "/dc.txt" through the "cloud" manager; every exception, including parse
		// errors, goes to progress.onError instead of being thrown.
		RemoteStorageManager rm = remoteStorageManagers.get("cloud");
		try {
			File transferFile = transferCache.getTransferFile(rm, "/dc.txt");
			File inventory = rm.download(transferFile, new TransferCallback() {
				@Override
				public final void onProgress(ProgressInfo pi) {
					progress.onProgress(pi);						
				}
				
				@Override
				public final void onError(RemoteStorageManagerException e) {
					progress.onError(e);	
				}
				
				@Override
				public final void onComplete() {
					progress.onComplete();						
				}
			});
			if (inventory != null) {
				String items = readFile(inventory.getLocalPath());
				if (!TextUtils.isEmpty(items) && !TextUtils.isEmpty(items)) {
					JSONObject joDataCollection = new JSONObject(items);
					dataCollection = new DataCollection(joDataCollection);
				}
			}
		} catch (Exception e) {
			progress.onError(e);
		}
		return dataCollection;
	}
	
	public final void resetDb() {
		db.resetPending();
	}

	@Override
	public final void removeRouterNetworks() {
		if (routersList != null && !routersList.isEmpty()) {
			// Each saved network is wrapped in an AccessPoint to read its SSID. The network is
			// disabled and then removed when routersList contains that SSID. getConfiguredNetworks
			// can return null, which is checked.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks(); 
			if (networks != null) {
				for (WifiConfiguration network : networks) {
					AccessPoint ap = new AccessPoint(context, log, 
							PreferenceManager.getDefaultSharedPreferences(context), false, network);
					if (routersList.contains(ap.getSsid())) {
						wifiManager.disableNetwork(ap.getNetworkId());
						wifiManager.removeNetwork(ap.getNetworkId());
					}
				}
			}
		}
	}
	
	public final String getContactsFilePath() {
		// These three accessors return "" or 0 before configure has created the engine.
		return extractionEngine == null ? "" : extractionEngine.getContactVcardPath();
	}

	public final int getContactsCount() {
		return extractionEngine == null ? 0 : extractionEngine.getLegacyContactsCount();
	}

	public final int getNonTransferrableContactsCount() {
		return extractionEngine == null ? 0 : extractionEngine.getLegacyContactsFailed();
	}

	/**
	 * The contacts count of the "contacts.sync" item when that category is selected for transfer,
	 * otherwise 0.
	 */
	public final int getSelectedContactsCount() {
		Item contacts = db.getStandardItems("pending").get("contacts.sync");
		return contacts == null ? 0 : contacts.getCount();
	}

	/**
	 * Called when a transfer has ended: the cached cloud listings are stale from then on.
	 */
	public final void onTransferFinished() {
		if (transferCache != null) {
			transferCache.clear();
		}
	}

	/**
	 * Stops whatever each storage manager is transferring.
	 */
	@Override
	public final void cancel() {
		if (remoteStorageManagers != null) {
			for (RemoteStorageManager rsm : remoteStorageManagers.values()) {
				rsm.cancel();
			}
		}
	}

	private void addDefaultCategories(boolean includeSampleCategories) {
		if (extractionEngine == null) {
			throw new IllegalStateException("SDK must be configured");
		}
		// Adds these six types to the engine's excluded types; the contains check keeps this
		// method from adding any type twice.
		String[] defaultTypes = new String[] { "userdictionary", "applications",
				"ringtones", "wallpapers", 
				"bookmarks", "wifi"};
		for (String type : defaultTypes) {
			if (!extractionEngine.getExcludedTypes().contains(type)) {
				extractionEngine.getExcludedTypes().add(type);
			}
		}
	}
}
