/*
 * Turns a finished content-transfer data collection into instrumentation events. collectData
 * checks the transfer collection's error map for code 1003 and then runs handleCollection.
 * handleCollection names both collections, refreshes their time zones and repairs the transfer
 * start and end dates. It then merges the local collection with the transfer one under a shared
 * session id, normalizes content names, sends every event group plus the combined NP values
 * through the InstrumentationManager, and releases the merged collection. The session id is
 * static: it is created on first use when null and shared by every instance until setSessionId
 * replaces it. The static addDeviceInfo and addAccountInfo fill device and account records from
 * Build and TelephonyManager.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.events.Event;
import com.minonia.p2p.containers.datacollector.Account;
import com.minonia.p2p.containers.datacollector.Application;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.Device;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.p2p.containers.datacollector.NPValue;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.helpers.Utils;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

public class DataCollectorHandler{

    protected final String dataCollectionName;
    private final String clientId;
    private final String clientName;
    private final String clientVersion;
    /**
     * The transfer collection whose errors, application properties and content list drive each
     * run; it is never replaced.
     */
    final DataCollection dataCollection;
    final Context context;
    private final Log log;
    final UncaughtExceptionHelper uncaughtExceptionHelper;
    /**
     * Optional extra collection; handleCollection replaces null with an empty DataCollection, so
     * it is non-null after the first run.
     */
    DataCollection localDataCollection;
    /**
     * Shared by all instances; reset only through setSessionId.
     */
    private static String sessionId = null;
    final String applicationId;


    static final String LOG_TAG = DataCollectorHandler.class.getSimpleName();

    /**
     * The constructor also assigns this, so it is usable without injection.
     */
    @Inject
    protected InstrumentationManager mInstrumentationManager;

    public DataCollectorHandler(Log log,String applicationId, String dataCollectionName, DataCollection mct, DataCollection additionalCollector, Context context,
                                String clientId, String clientName, String clientVersion, InstrumentationManager instrumentationManager,
                                UncaughtExceptionHelper uncaughtExceptionHelper) {
        this.log = log;
        this.applicationId = applicationId;
        this.dataCollectionName = dataCollectionName;
        this.dataCollection = mct;
        this.localDataCollection = additionalCollector;
        this.context = context;
        this.clientId = clientId;
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.uncaughtExceptionHelper = uncaughtExceptionHelper;
        mInstrumentationManager = instrumentationManager;
    }

    /**
     * Code 1003 in the error map marks a user cancel. The flag only triggers handleCancel after
     * the analytics are sent, so a cancelled transfer still reports its data.
     */
    public final void collectData() {
        // Check if user cancelled (event 1003)
        boolean userCancelled = this.dataCollection.getErrors().getErrorMap().containsKey(Integer.valueOf(1003));

        handleCollection(userCancelled);
    }

    /**
     * Merges the collected data and sends it as analytics events.
     *
     * @param userCancelled
     */
    private synchronized void handleCollection(boolean userCancelled) {

        if(localDataCollection == null)
        {
            localDataCollection = new DataCollection();
        }
        // Both collections carry the same name before they are merged.
        localDataCollection.setName(dataCollectionName);
        dataCollection.setName(dataCollectionName);

        localDataCollection.getNpValues().updateTimeZone();

        dataCollection.getNpValues().updateTimeZone();

        //========== Handle Transfer Dates ===========================
        // Read transfer dates
        Application app = this.dataCollection.getApplication();
        Map<String, String> appProperties = app.getProperties();
        Date startTransfer = getDateFromMap(appProperties, "transfer_start");
        Date endTransfer = getDateFromMap(appProperties, "transfer_end");
        // Check if start date is valid
        if (isDateInvalid(startTransfer)) {
            // Use the current date when the start date is invalid
            startTransfer = new Date();
            // The repaired date is written back to the application so that the merged events carry
            // it.
            app.setTransferStart(startTransfer);
        }
        // Check if end date is invalid or before the start date
        if (isDateInvalid(endTransfer) || (startTransfer.getTime() > endTransfer.getTime())) {
            // The start date is valid by now and no later than the present, so using the present
            // keeps end at or after start. Example: start parsed as 10:00 and end as 09:00, or end
            // missing, gives end = now.
            endTransfer = new Date();
            app.setTransferEnd(endTransfer);
        }
        //========== Handle Transfer Dates ===========================

        // Merge the local collection with the MCT collection before sending
        MergedCollection mergedCollection = new MergedCollection(localDataCollection, this.dataCollection);

        if ( sessionId == null )
        {
            // A fresh random id is made only when none is set, so later runs reuse it.
            sessionId = UUID.randomUUID().toString();
        }

        mergedCollection.getLocalCollection().setSessionId(sessionId);
        mergedCollection.getMctCollection().setSessionId(sessionId);

        mergedCollection.merge();

        if ( localDataCollection.getApplication() != null && this.dataCollection.getApplication() != null )
        {
            // Copied only when both applications exist, so the local value ends up equal to the
            // transfer value after the merge.
            int itemCount = this.dataCollection.getApplication().getInt("time_line_days");
            localDataCollection.getApplication().setValue("time_line_days", itemCount);
        }

        // Local intents are always cleared; the transfer collection keeps its intents only when
        // file versioning is on.
        localDataCollection.getIntents().clear();
        if (!DataCollection.useFileVersioning) {
            dataCollection.getIntents().clear();
        }

        // The content list is normalized in place, before the events are built from it.
        List<Content> contents = mergedCollection.getMctCollection().getContentList().getContents();

        // Normalize the received device content names
        normalizeContentNames(contents);

        sendAnalytics( mergedCollection );
        if (userCancelled) {
            uncaughtExceptionHelper.handleCancel();
        }
        // Released last, after the events are sent and any cancel is handled.
        mergedCollection.release();
    }

    /**
     * Converts the date into a string. If the date is null, it is represented with a string.
     *
     * @param date The date to convert.
     * @return The string representation of the date.
     */
    private static String formatDate(Date date) {
        return date == null ? "null" : date.toString();
    }

    /**
     * Checks the date and determines whether it is valid. The date is invalid if it is null, if its
     * value equals to 0 or if its timestamp is on the future.
     *
     * @param date The date to validate.
     * @return True if the date is invalid, false otherwise.
     */
    private static boolean isDateInvalid(Date date) {
        // Example: a date at epoch 0, or any timestamp later than the current clock, counts as
        // invalid just as null does.
        return date == null || date.getTime() == 0 || date.getTime() > System.currentTimeMillis();
    }

    /**
     * A missing, empty or unparsable value gives null, which isDateInvalid then treats as invalid.
     */
    private Date getDateFromMap(Map<String, String> map, String key) {
        String dateString = map.get(key);

        if (!TextUtils.isEmpty(dateString)) {
            try {
                return Utils.parseDate(dateString);
            } catch (Exception e) {
                // an unreadable date is treated as missing
            }
        }
        return null;
    }

     private void sendAnalytics( MergedCollection mergedCollection ) {
        // The map returned here receives the MCTAdditional group; a group of the same name already
        // in it would be replaced.
        Map<String, List<Map<String, String>>> groups = mergedCollection.getEventGroups();


        HashMap<String, List<Map<String, String>>> additional = new HashMap<String, List<Map<String, String>>>();
        additional.put("MCTAdditional", mergeValues(mergedCollection.getLocalCollection().getNpValues(), mergedCollection.getMctCollection().getNpValues()));
        groups.putAll(additional);

        for (Map.Entry<String, List<Map<String, String>>> e : groups.entrySet()) {
            for (Map<String, String> eventValues : e.getValue()) {
                // Only send user feedback events when there is actual feedback
                if ("MCTUserFeedback".equals(e.getKey()) && eventValues.size() == 0) {
                    continue;
                }

                // Every null or empty value becomes "0" before the event is built.
                fillEmptyValues(eventValues);
                Event event = new Event(e.getKey(), eventValues);
                mInstrumentationManager.send(event);
            }
        }

    }

    private static void fillEmptyValues(Map<String, String> values)
    {
        // Putting a new value for an existing key changes no structure, so the key iteration is
        // not disturbed.
        for(String key : values.keySet())
        {
            if(StringUtils.isEmpty(values.get(key)))
            {
                values.put(key, Integer.toString(0));
            }
        }
    }


    /**
     * Local values come first, then the remote ones. Either list may be null and is then skipped,
     * so the result can be empty but never null.
     */
    private static List<Map<String, String>> mergeValues(NPValues source, NPValues remote) {
        List<Map<String, String>> values = new ArrayList<Map<String, String>>();
        int sourceCount = 0;
        List<NPValue> npValues = source.getValues();
        if (npValues != null) {
            sourceCount = npValues.size();
            for (int i = 0; i < sourceCount; i++) {
                NPValue value = npValues.get(i);
                values.add(value.getProperties());
            }
        }

        List<NPValue> remoteValues = remote.getValues();
        if (remoteValues != null) {
            int remoteCount = remoteValues.size();
            for (int i = 0; i < remoteCount; i++) {
                NPValue value = remoteValues.get(i);
                values.add(value.getProperties());
            }
        }
        return values;
    }

    private static void normalizeContentNames(List<Content> contents) {
        for (Content content : contents) {
            // Lowercased only for matching: for example "Photos.SYNC" becomes "images", and any
            // other name is kept as it is.
            String contentName = content.getValue("name").toLowerCase();
            switch (contentName) {
                case "photos.sync":
                    content.setValue("name", "images");
                    break;
                case "videos.sync":
                    content.setValue("name", "videos");
                    break;
                case "contacts.sync":
                    content.setValue("name", "contacts");
                    break;
            }
        }
    }

    /**
     * Adds the device information
     */
    public static void addDeviceInfo(Device device) {
        // Values come from android.os.Build for the running device.
        device.setValue("os", "android");
        device.setValue("os_version", Build.VERSION.RELEASE);
        device.setValue("manufacturer", Build.MANUFACTURER);
        device.setValue("model", Build.MODEL);
    }

    /**
     * Adds the account information
     */
    public static void addAccountInfo(Context context, Account account, String msisdn) {
        // The phone's line number is used as the msisdn when present; the msisdn argument is used
        // only when that number is empty. Example: an empty line number with msisdn "123" stores
        // "123".
        TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        account.setValue("imei", t.getDeviceId());
        String username = t.getLine1Number();
        if (TextUtils.isEmpty(username) && !TextUtils.isEmpty(msisdn)) {
            username = msisdn;
        }
        account.setValue("msisdn", username);
        account.setValue("iccid", t.getSimSerialNumber());
        account.setValue("imsi", t.getSubscriberId());
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        DataCollectorHandler.sessionId = sessionId;
    }
}
