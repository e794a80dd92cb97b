/*
 * Counts files, calls, messages and contacts per time interval for the home screen and gathers
 * them as Count objects grouped by interval. loadAll queries the file table once per interval for
 * each enabled file category, then asks a MessageCog for call and message totals over day, week
 * and month. Contact counts arrive separately: initContactsCog starts a ContactsCog whose result
 * handler fills its contactCounts, and addContactCounts later copies those into the same map.
 * Every loader writes through addCount, which skips duplicates, and clear empties the map before a
 * reload.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Calls;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Contacts;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Documents;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Images;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Messages;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Music;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Videos;
import com.bridato.syncdrive.android.model.homescreen.engine.DataSet;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract$File;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountCog extends Cog {
    static final String TAG = CountCog.class.getSimpleName();
    final ServerMessageStore messageStore;
    private ContactsCog contactsCog;
    final DataSet dataSet;
    /**
     * Intervals for which file and contact counts are computed; message and call counts use day,
     * week and month regardless of this list.
     */
    final List<TimeInterval> intervals;
    final VaultContract vaultContract;
    /**
     * Holds only non-null counts from createCount, which all have a positive quantity, plus call
     * and message counts above zero.
     */
    Map<TimeInterval, List<Count>> countsByInterval = new HashMap<TimeInterval, List<Count>>();
    final NabManager nabManager;

    public CountCog(Context context, DataSet dataSet, List<TimeInterval> intervals, VaultContract vaultContract, NabManager nabManager,
            ServerMessageStore messageStore, Log log) {
        super(context, null, null, log);
        this.dataSet = dataSet;
        this.intervals = intervals;
        this.vaultContract = vaultContract;
        this.nabManager = nabManager;
        this.messageStore = messageStore;
    }

    /**
     * For each interval, runs one query bounded by Utils.getIntervalRange and turns the number of
     * matched rows into a Count for that interval. The start bound is exclusive and the end bound
     * inclusive: a file whose versionCreated equals range[1] is counted in this interval, one
     * equal to range[0] is not.
     */
    private void loadCounts(ContainerType containerType, CountCog$Callback callback) {
        for (TimeInterval interval : intervals) {
            Calendar[] range = Utils.getIntervalRange(interval);
            String where = null;
            String[] selectionArgs = null;
            VaultContract$File fileTable = new VaultContract$File(vaultContract);
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor;
            // When the data set has videos, images and videos are counted in one query and the
            // total is stored as an Images count; loadAll makes no separate video query.
            if (containerType == ContainerType.images && dataSet.hasVideos()) {
                // Images and videos together
                final int imagesTypeCode = getContainerTypeCode(ContainerType.images);
                final int videosTypeCode = getContainerTypeCode(ContainerType.videos);
                where = "versionCreated>? AND versionCreated<=? AND mediaType in (?,?) AND file = ?";
                selectionArgs = new String[] { String.valueOf(range[0].getTimeInMillis()), String.valueOf(range[1].getTimeInMillis()),
                        String.valueOf(imagesTypeCode), String.valueOf(videosTypeCode), "1" };
                cursor = contentResolver.query(fileTable.getContentUri(), null, where, selectionArgs, null);
            } else if (containerType == ContainerType.documents) {
                // Documents
                final int documentsTypeCode = getContainerTypeCode(ContainerType.documents);
                where = "versionCreated>? AND versionCreated<=? AND mediaType in (?,?) AND file = ?";
                // The documents code fills both slots of the in-list, so this query keeps the same
                // placeholders as the images-and-videos one.
                selectionArgs = new String[] { String.valueOf(range[0].getTimeInMillis()), String.valueOf(range[1].getTimeInMillis()),
                        String.valueOf(documentsTypeCode), String.valueOf(documentsTypeCode), "1" };
                cursor = contentResolver.query(fileTable.getContentUri(), null, where, selectionArgs, null);
            } else {
                final int typeCode = getContainerTypeCode(containerType);
                where = "versionCreated>? AND versionCreated<=? AND mediaType = ?";
                selectionArgs = new String[] { String.valueOf(range[0].getTimeInMillis()), String.valueOf(range[1].getTimeInMillis()),
                        String.valueOf(typeCode) };
                cursor = contentResolver.query(fileTable.getContentUri(), null, where, selectionArgs, null);
            }
            if (cursor != null) {
                // A zero row count produces no Count, so an interval with no matching files adds
                // nothing.
                Count count = createCount(containerType, cursor.getCount(), interval);
                if (count != null) {
                    addCount(count, interval);
                }
                cursor.close();
            }
        }
    }

    /**
     * Needed before a reload, because the loaders only append to the per-interval lists.
     */
    public final void clear() {
        countsByInterval.clear();
    }

    /**
     * Loads counts synchronously in a fixed order: images, music, documents, then calls and
     * messages. Contacts are not loaded here, and loadCounts never invokes the callback.
     */
    public final void loadAll(CountCog$Callback callback) {
        if (dataSet.hasImages()) {
            loadCounts(ContainerType.images, callback);
        }
        if (dataSet.hasMusic()) {
            loadCounts(ContainerType.music, callback);
        }
        if (dataSet.hasDocuments()) {
            loadCounts(ContainerType.documents, callback);
        }
        // Calls and messages share one MessageCog pass. Each total is added only when it is above
        // zero, under the interval key that MessageCog used.
        if (dataSet.hasCalls() || dataSet.hasMessages()) {
            MessageCog messageCog = new MessageCog(context, dataSet, messageStore, log);
            List<MessageType> messageTypes = messageCog.getMessageTypes();
            messageCog.loadCounts(TimeInterval.day, messageTypes);
            messageCog.loadCounts(TimeInterval.week, messageTypes);
            messageCog.loadCounts(TimeInterval.month, messageTypes);
            for (Map.Entry<TimeInterval, MessageCallsCount> e : messageCog.countsByInterval.entrySet()) {
                if (e.getValue().getCallsCount() > 0) {
                    addCount(new Calls(e.getValue().getCallsCount()), e.getKey());
                }
                if (e.getValue().getMessagesCount() > 0) {
                    addCount(new Messages(e.getValue().getMessagesCount()), e.getKey());
                }
            }
        }
    }

    /**
     * Creates and starts the contacts loader only when the data set has contacts; otherwise
     * getContactsCog keeps its previous value, which is null on a fresh instance. Its counts reach
     * this cog only through addContactCounts.
     */
    public final void initContactsCog(CountCog$Callback callback, Handler itemsHandler) {
        if (dataSet.hasContacts()) {
            this.contactsCog = new ContactsCog(context, nabManager, log, itemsHandler);
            this.contactsCog.load();
        }
    }

    /**
     * Reads contactCounts, which the contacts result handler fills, so it adds counts only after
     * that handler has run. Intervals missing from that map add nothing.
     */
    public final void addContactCounts(ContactsCog contactsCog) {
        for (TimeInterval interval : intervals) {
            if (contactsCog.contactCounts.containsKey(interval)) {
                final int count = contactsCog.contactCounts.get(interval);
                Count contactcount = createCount(ContainerType.contacts, count, interval);
                addCount(contactcount, interval);
            }
        }
    }

    /**
     * Creates the interval's list on first use and adds the count only when no equal Count, as
     * judged by Count.equals, is already in it.
     */
    private void addCount(Count count, TimeInterval interval) {
        if (!countsByInterval.containsKey(interval)) {
            countsByInterval.put(interval, new ArrayList<Count>());
        }
        if (!countsByInterval.get(interval).contains(count)) {
            countsByInterval.get(interval).add(count);
        }
    }

    public final Map<TimeInterval, List<Count>> getCounts() {
        return this.countsByInterval;
    }

    /**
     * Returns null when quantity is zero or negative, and for any type other than images, music,
     * videos, documents and contacts. The contacts count carries no interval.
     */
    private static Count createCount(ContainerType containerType, int quantity, TimeInterval interval) {
        Count count = null;
        if (quantity > 0) {
            switch (containerType) {
            case images:
                count = new Images(quantity, interval);
                break;
            case music:
                count = new Music(quantity, interval);
                break;
            case videos:
                count = new Videos(quantity, interval);
                break;
            case documents:
                count = new Documents(quantity, interval);
                break;
            case contacts:
                count = new Contacts(quantity);
                break;
            default:
                break;
            }
        }
        return count;
    }

    public final ContactsCog getContactsCog() {
        return contactsCog;
    }

}
