/*
 * Gathers device content into one ItemCollection plus a Settings object. A constructor picks the
 * contacts extractor and the enabled sync types. extract() then runs, in order: contacts (SIM, an
 * optional legacy vCard export, then the main export), the four media extractors, MMS and SMS with
 * a zipped attachments file, call logs, and finally five settings extractors. Each stage stores
 * items under its sync tag and relays its events to the caller's ContentProgress. The contacts,
 * messages, call-log and settings stages also call advanceProgress, which adds a fixed step to a
 * running percentage read through the callback.
 */
package com.minonia.mct.sdk.engines;

import android.content.Context;

import com.vallevel.transfer.impl.ContactVcardImpl;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.ZipUtils;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$ProgressListener;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.content.extractors.AggregatedContactsExtractor;
import com.minonia.mct.sdk.content.extractors.ContactsExtractor;
import com.minonia.mct.sdk.content.extractors.ContactsLegacyExtractor;
import com.minonia.mct.sdk.content.extractors.DocumentsExtractor;
import com.minonia.mct.sdk.content.extractors.ImageExtractor;
import com.minonia.mct.sdk.content.extractors.MediaExtractor;
import com.minonia.mct.sdk.content.extractors.MusicExtractor;
import com.minonia.mct.sdk.content.extractors.RawContactsExtractor;
import com.minonia.mct.sdk.content.extractors.VideoExtractor;
import com.minonia.mct.sdk.content.extractors.settings.ApplicationsIO;
import com.minonia.mct.sdk.content.extractors.settings.BookmarksIO;
import com.minonia.mct.sdk.content.extractors.settings.RingTonesIO;
import com.minonia.mct.sdk.content.extractors.settings.SettingsIO;
import com.minonia.mct.sdk.content.extractors.settings.UserDictionaryIO;
import com.minonia.mct.sdk.content.extractors.settings.WifiIO;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ExtractionEngine
implements TransferConstants
{
	
	/**
	 * Handed to the media extractors and to WifiIO.
	 */
	final Log log;
	/**
	 * Null until extract reaches its last step, where extractSettings replaces it; getSettings
	 * returns whatever the latest run left here.
	 */
	Settings settings;
	/**
	 * Optional; when unset, advanceProgress still moves progressValue but reports nothing.
	 */
	private ExtractionEngine$PercentageCallback percentageCallback;
	
	public final void setPercentageCallback(ExtractionEngine$PercentageCallback percentageCallback) {
        this.percentageCallback = percentageCallback;
    }
	
	static final String
	TAG = ExtractionEngine.class.getSimpleName();
	
	/**
	 * Created once per engine and never cleared by extract, so running extract twice adds to the
	 * same collection.
	 */
	ItemCollection
	itemCollection = new ItemCollection();
	
	/**
	 * Supplies the cache-directory paths and is passed to every extractor.
	 */
	private final Context context;
	final ImageExtractor imageExtractor;
	final VideoExtractor videoExtractor;
	final MusicExtractor musicExtractor;
	final DocumentsExtractor documentsExtractor;
	
	final MctMessagesUtil
	messagesUtil;
	
	int progressValue, stepSize, totalWeight; // Contacts count twice
	
	/**
	 * Set from the total of each SIM-import progress event and read when that import completes, so
	 * the sim.contacts item carries the last total seen, cast to int.
	 */
	long simContactsTotal;
	
	/**
	 * Fixed-size list built by setSyncTypes; each call replaces it whole rather than changing it
	 * in place.
	 */
	List<String>
	syncTypes;     
	
    /**
     * Filled only when the legacy vCard export runs; otherwise both counts stay 0.
     */
    int legacyContactsCount;
    int legacyContactsFailed;
	
	/**
	 * Adds one stepSize to the running percentage and passes the new total to the callback.
	 * Example: with stepSize 6, four calls give 24.
	 */
	private void advanceProgress()
	{
		progressValue += stepSize;
		
		if (percentageCallback != null)
		{
			percentageCallback.onPercentage(progressValue);
		}
	}
	
	/**
	 * Set by the public constructor to either the aggregated or the raw contacts extractor, each
	 * with its own vCard mapping.
	 */
	protected ContactsExtractor
	contactsExtractor;
	
	/**
	 * Types that isEnabled rejects even when they appear in syncTypes; the public constructor may
	 * replace this list with the caller's.
	 */
	List<String>
	   excludedTypes = new ArrayList<String>();
	
	/**
	 * Runs every enabled stage in a fixed order and fills itemCollection and settings. The
	 * percentage restarts from zero on each call, but the collection is not reset.
	 */
	public final void extract(final ContentProgress progress)
	{
		progressValue = 0;
		// Base weight of 4, plus a weight for each enabled optional stage: contacts and messages
		// weigh 2, the rest weigh 1.
		totalWeight = 4;
		totalWeight += isEnabled("contacts.sync") ? 2 : 0;
		totalWeight += isEnabled("messages.sync") ? 2 : 0;
		totalWeight += isEnabled("calllogs.sync") ? 1 : 0;
		totalWeight += isEnabled("applications") ? 1 : 0;
		totalWeight += isEnabled("userdictionary") ? 1 : 0;
		totalWeight += isEnabled("ringtones") ? 1 : 0;
		totalWeight += isEnabled("wallpapers") ? 1 : 0;
		totalWeight += isEnabled("bookmarks") ? 1 : 0;
		totalWeight += isEnabled("wifi") ? 1 : 0;
		
		// Integer division. Example: with every type enabled, the weight is 4+2+2+7 = 15, giving a
		// step of 99/15 = 6; with only the base weight, the step is 99/4 = 24.
		stepSize = 99 / totalWeight;
		
		ContentProgress
		contentProgress;
		
		Result result;
		File file;
		int mmsCount, smsCount, callsCount, nonTransferrable;
		long startTime;
		Object[] stats;
		
		if (isEnabled("contacts.sync"))
		{
			// Taken before the SIM import, so the elapsed time in stats spans the SIM, legacy and
			// main contact exports.
			startTime = System.currentTimeMillis();
			// Adapter for the SIM import. Progress is relayed as contacts.sync and its total is
			// remembered; on plain completion, a sim.contacts item is stored with that total.
			contentProgress = new ContentProgress()
			{
				@Override
				public void onComplete()
				{
					itemCollection.putItem("sim.contacts", new Item("sim.contacts", "", "pending", 0L, (int)simContactsTotal));
				}

				@Override
				public void onComplete(String label, long count) {
					progress.onComplete("contacts.sync", count);
				}
				
				@Override
				public void onError(String label, Exception e) {
				}
				
				@Override
				public void onProgress(String label, ProgressInfo info) {
					onProgress(info);
				}
				
				@Override
				public void onProgress(ProgressInfo info)
				{
					progress.onProgress("contacts.sync", info);
					simContactsTotal = info.getTotalBytes();
				}
				
				@Override
				public void onError(Exception e) {
				}

				@Override
				public void onStep() {
				}
			};
			
			contactsExtractor.importContacts(contentProgress); // SIM
			
		    // The legacy export writes vCards to contactVcardPath and relays its labelled events
		    // as contacts.sync. It leaves its extracted and skipped counts in the legacy fields.
		    if (useLegacyContacts)
		    {
		    	ContactsLegacyExtractor
    	    	extractor = new ContactsLegacyExtractor(context, contactVcardPath, "contacts.sync");
    	    	
                contentProgress = new ContentProgress()
                {
                    @Override
                    public void onProgress(String label, ProgressInfo info)
                    {
                        progress.onProgress("contacts.sync", info);
                    }
                    
                    @Override
                    public void onError(String label, Exception e)
                    {
                        progress.onError("contacts.sync", e);
                    }

                    @Override
                    public void onStep()
                    {
                    }
                    
                    @Override
                    public void onComplete(String label, long count)
                    {
                        progress.onComplete("contacts.sync", count);
                    }
                    
                    @Override
                    public void onComplete()
                    {
                    }

                    @Override
                    public void onProgress(ProgressInfo info) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                };
                
                extractor.extract(contentProgress);
                legacyContactsCount = extractor.getExtractedCount();
                legacyContactsFailed = extractor.getSkippedCount();
	        }
			
			// Adapter for the main export. Labelled progress keeps its own label, while unlabelled
			// progress and errors go out as contacts.sync; on completion, the caller gets the
			// extractor's total count.
			contentProgress = new ContentProgress()
            {
                @Override
                public void onProgress(String label, ProgressInfo info)
                {
                    progress.onProgress(label, info);
                }
                
                @Override
                public void onError(String label, Exception e)
                {
                }

                @Override
                public void onStep()
                {
                }
                
                @Override
                public void onComplete(String label, long count)
                {
                }
                
                @Override
                public void onComplete()
                {
                	progress.onComplete("contacts.sync", contactsExtractor.getTotalCount());
                }

                @Override
                public void onProgress(ProgressInfo info) {
                    progress.onProgress("contacts.sync", info);
                }

                @Override
                public void onError(Exception e) {
                    progress.onError("contacts.sync", e);
                }
            };
			
	        contactsExtractor.extract(contentProgress);
	        
	        stats = new Object[] {useLegacyContacts, contactsExtractor.getTotalCount(), System.currentTimeMillis() - startTime};
	        // The contacts item points at the export file in the cache directory and records the
	        // file's current size along with the total count.
	        file = new File(context.getCacheDir().getAbsolutePath() + File.separator + RemoteStorageManager.CONTACTS_FILE_NAME);
	        itemCollection.putItem("contacts.sync", new Item("contacts.sync", file.getAbsolutePath(), "pending", file.length(), contactsExtractor.getTotalCount())); 
	        
	        // Contacts the export could not cover: all contacts looked at minus those written.
	        // Example: 120 contacts with 100 written gives 20. The item is added only when the
	        // result is positive.
	        nonTransferrable = contactsExtractor.getAllContactsCount() - contactsExtractor.getTotalCount();
	        if (nonTransferrable > 0)
	        {
	            itemCollection.putItem("contacts.sync.nonTransferrable", new Item("contacts.sync.nonTransferrable", "", "pending", 0L, nonTransferrable));
	        }
	        
	        advanceProgress();
		}

		// Each media type is checked separately inside extractMedia; these stages do not advance
		// the percentage.
		extractMedia(progress, imageExtractor);
		extractMedia(progress, videoExtractor);
		extractMedia(progress, musicExtractor);
		extractMedia(progress, documentsExtractor);
		
		if (isEnabled("messages.sync"))
		{
		    // One Result gathers the MMS, attachments and SMS output, so their files can be read
		    // back from it by label.
		    result = new Result(context);
    
		    mmsCount = messagesUtil.exportMms(result, "mms.sync", new MctMessagesUtil$ProgressListener()
	 		{
				@Override
				public void onComplete(int count) {
                    progress.onComplete("mms.sync", count);
				}
				
				@Override
				public void onError(Exception e) {
                    progress.onError("mms.sync", e);
				}

                @Override
                public void onCancel(int message) {
                    // A cancel from the exporter is forwarded as a plain step, without the label
                    // or the value passed in.
                    progress.onStep();
                }

                @Override
                public void onProgress(int current, int total) {
                    progress.onProgress("mms.sync", new ProgressInfo(current, total));
                }                               
	 		});

		    // Create attachments zip
		    file = new File(context.getCacheDir().getAbsolutePath() + File.separator + RemoteStorageManager.MMS_ATTACHMENTS_FILE_NAME);
	        // The attachments file is set on result before zipping, because the zip call reads its
	        // target back from result.
	        result.setAttachmentsFile(file);
	        
	        // A failed zip is reported as an MMS error and the attachments item is not recorded.
	        boolean attachmentsZipped = true;
	        try
	        {
	            ZipUtils.zip(result.getAttachments(), result.getAttachmentsFile());
	        }
	        catch (IOException e)
	        {
	            attachmentsZipped = false;
	            progress.onError("mms.sync", e);
	        }
		    
		    // The first of two steps for the messages stage, taken after MMS and its attachments.
		    advanceProgress();
		    
		    smsCount = messagesUtil.exportSms(result, "sms.sync", new MctMessagesUtil$ProgressListener()
		    {
	            @Override
	            public void onComplete(int count)
	            {
	                progress.onComplete("sms.sync", count);
	            }
	            
	            @Override
	            public void onError(Exception e)
	            {
	                progress.onError("sms.sync", e);
	            }

	            @Override
	            public void onCancel(int message)
	            {
	                progress.onStep();
	            }
	            
                @Override
                public void onProgress(int current, int total) {
                    progress.onProgress("sms.sync", new ProgressInfo(current, total));
                }	            
		    });
		    
		    // The combined total is reported under messages.sync after both exports finish.
		    // Example: 40 SMS and 5 MMS report 45, while each item below keeps its own count.
		    progress.onComplete("messages.sync", smsCount + mmsCount);
		    
		    // Each item records its file's length as read after both exports have finished
		    // writing.
		    file = result.getFile("sms.sync");
		    itemCollection.putItem("sms.sync", new Item("sms.sync", file.getAbsolutePath(), "pending", file.length(), smsCount));
		    file = result.getFile("mms.sync");
		    itemCollection.putItem("mms.sync", new Item("mms.sync", file.getAbsolutePath(), "pending", file.length(), mmsCount));
		    file = result.getAttachmentsFile();
		    if (attachmentsZipped)
		    {
		        itemCollection.putItem("mms.sync.attachments", new Item("mms.sync.attachments", file.getAbsolutePath(), "pending", file.length(), 0));
		    }

		    advanceProgress();
		}
		
		if (isEnabled("calllogs.sync"))
		{
		    // A fresh Result, separate from the messages one, holds the call-log output.
		    result = new Result(context);
            
		    callsCount = messagesUtil.exportCallLogs(result, "calllogs.sync", new MctMessagesUtil$ProgressListener()
            {
                @Override
                public void onComplete(int count)
                {
                    progress.onComplete("calllogs.sync", count);
                }
                
                @Override
                public void onError(Exception e)
                {
                    progress.onError("calllogs.sync", e);
                }

                @Override
                public void onCancel(int message)
                {
                    progress.onStep();
                }
                
                @Override
                public void onProgress(int current, int total) {
                    progress.onProgress("calllogs.sync", new ProgressInfo(current, total));
                }  
            });
		    
            file = result.getFile("calllogs.sync");
            itemCollection.putItem("calllogs.sync", new Item("calllogs.sync", file.getAbsolutePath(), "pending", file.length(), callsCount));
		    advanceProgress();
		}
		
		// Settings run last; each of the five settings classes receives the engine as well as the
		// progress.
		settings = extractSettings(progress);
	}
	
	/**
	 * The fixed file contactVcards.vcf in the app cache directory, set in the private constructor.
	 */
	private String
	   contactVcardPath;
	
	private boolean
	   useLegacyContacts = false;
	
	/**
	 * Shared setup called by the public constructor. It parses syncTypes as a comma list and fills
	 * the final extractor fields. The contactsExtractor argument is not stored, so the field stays
	 * null until the public constructor sets it.
	 */
	private ExtractionEngine(String syncTypes, Context context, Log log,
			ContactsExtractor contactsExtractor, MctMessagesUtil messagesUtil,
			ImageExtractor imageExtractor, VideoExtractor videoExtractor,
			MusicExtractor musicExtractor, DocumentsExtractor documentsExtractor)
	{
		setSyncTypes(syncTypes);
		this.context = context;
		this.log = log;
		this.contactsExtractor = null;
		this.imageExtractor = imageExtractor;
		this.videoExtractor = videoExtractor;
		this.musicExtractor = musicExtractor;
		this.documentsExtractor = documentsExtractor;
		this.messagesUtil = messagesUtil;
		contactVcardPath = this.context.getCacheDir().getAbsolutePath() + "/contactVcards.vcf";
	}

	/**
	 * Enables every sync type in the list below, so the enabled set can only be narrowed through
	 * excludedTypes. accountName goes to the music extractor.
	 */
	public ExtractionEngine(
			Context context,
			Log log,
			MctMessagesUtil messagesUtil,
			String accountName,
			boolean aggregateContacts,
			boolean useLegacyContacts,
			List<String> excludedTypes) throws IOException
	{
	    // The trailing comma adds no empty type, because String.split drops trailing empty
	    // strings.
	    this("contacts.sync,photos.sync,videos.sync,music.sync,document.sync,calllogs.sync,messages.sync,applications,bookmarks,ringtones,userdictionary,wallpapers,wifi,",
	        context, log, null, messagesUtil, 
	  	    new ImageExtractor(context, log),
	        new VideoExtractor(context, log),
	        new MusicExtractor(context, accountName, log),
	        new DocumentsExtractor(context, log));
	    
		// Aggregated contacts use a single vCard mapping; raw contacts use a raw mapping plus the
		// aggregated one.
		if (aggregateContacts)
		{
			contactsExtractor = new AggregatedContactsExtractor(context, new ContactVcardImpl(context, R.xml.contacts_vcard));
		}
		else
		{
            contactsExtractor = new RawContactsExtractor(context, new ContactVcardImpl(context, false, R.xml.raw_contacts_vcard, R.xml.contacts_vcard));
		}
		
		this.useLegacyContacts = useLegacyContacts;
		// A null list becomes an empty one. A given list is kept itself, not copied, so later
		// changes to it change what isEnabled returns.
		this.excludedTypes = excludedTypes == null ? new ArrayList<String>() : excludedTypes;
	}
	
	/**
	 * Splits a comma-separated list into exact type names; types must not be null. Example: "a,b,"
	 * yields [a, b].
	 */
	public final synchronized void setSyncTypes(String types)
	{
	    syncTypes = Arrays.asList(types.split(","));
	}

	private synchronized boolean isEnabled(String type)
	{
		// A type is enabled when it is listed in syncTypes and absent from excludedTypes; matching
		// uses exact, case-sensitive string equality.
		return syncTypes.contains(type) && (excludedTypes == null || !excludedTypes.contains(type));
	}
	
	/**
	 * Runs one media extractor when its sync tag is enabled, and adds one pending item per
	 * returned file to itemCollection under that tag.
	 */
	private void extractMedia(final ContentProgress progress, MediaExtractor extractor)
	{
		if (isEnabled(extractor.getSyncTag()))
		{
			final String syncTag = extractor.getSyncTag();
			
			Item
			item;
			
			// Labelled progress and completion keep the extractor's own label. Unlabelled progress
			// and errors are labelled with syncTag, and steps pass straight through.
			ContentProgress
			contentProgress = new ContentProgress()
			{
			    @Override
                public void onProgress(String label, ProgressInfo info)
                {
			        progress.onProgress(label, info);
                }
				
				@Override
				public void onError(String label, Exception e)
				{
				}

				@Override
				public void onStep()
				{
					progress.onStep();
				}

				@Override
				public void onComplete()
				{
				}

                @Override
                public void onComplete(String label, long count)
                {
                    progress.onComplete(label, count);
                }

                @Override
                public void onProgress(ProgressInfo info) {
                    progress.onProgress(syncTag, info);
                }

                @Override
                public void onError(Exception e) {
                    progress.onError(syncTag, e);
                }
			};
			
			for (com.minonia.mct.sdk.transfer.File file : extractor.extract(contentProgress))
			{
				File localFile = new File(file.getLocalPath());
				// The id is the String hash of the absolute path, so the same path always gives
				// the same id. Size and modified date are read from the file at this point.
				item = new Item(String.valueOf(localFile.getAbsolutePath().hashCode()), localFile.getAbsolutePath(), "", "pending", localFile.length(), new Date(localFile.lastModified()));
				itemCollection.addItem(item, syncTag);
			}
		}
	}
	
	public final ItemCollection getItemCollection() {
		return itemCollection;
	}
	
	public final Settings getSettings() {
		return settings;
	}

	public final Context getContext() {
		return context;
	}
	
	/**
	 * Sums the skipped counts of the four media extractors, counting any null extractor as zero.
	 */
	public final int getTotalCount()
	{
	    int
	       i = 0;
	    
	    if (imageExtractor != null)
	    {
	        i += imageExtractor.getSkippedCount();
	    }
	    if (videoExtractor != null)
        {
            i += videoExtractor.getSkippedCount();
        }
	    if (musicExtractor != null)
        {
            i += musicExtractor.getSkippedCount();
        }
	    if (documentsExtractor != null)
        {
            i += documentsExtractor.getSkippedCount();
        }
	    
	    return i;
	}

	/**
	 * Runs five settings extractors in order (applications, user dictionary, ringtones, bookmarks,
	 * Wi-Fi), advancing the percentage once after each. It then builds a Settings object from
	 * their results.
	 */
	private Settings extractSettings(ContentProgress progress)
	{
		ApplicationsIO io = new ApplicationsIO(context);
		UserDictionaryIO ui = new UserDictionaryIO(context);
		RingTonesIO ri = new RingTonesIO(context);
		BookmarksIO bm = new BookmarksIO(context);
		WifiIO wi = new WifiIO(context, log);
		SettingsIO[] ios = new SettingsIO[] { io, ui, ri, bm, wi };
		
		for (SettingsIO i : ios)
		{
			i.extract(progress, this);
			advanceProgress();
		}
		
		return new Settings(null, bm.getBookmarks(), ri.getRingTones(), ui.getUserDictionary(),
				null, io.getApplications(), null, wi.getWifis());
	}

	public final String getContactVcardPath() {
		return contactVcardPath;
	}

    public final int getLegacyContactsCount() {
        return legacyContactsCount;
    }
    
    public final int getLegacyContactsFailed() {
        return legacyContactsFailed;
    }
    
    public final List<String> getExcludedTypes() {
        return excludedTypes;
    }

}
