/*
 * Restores saved content onto the device one category at a time and reports each step to a
 * TransferProgress and to a single status-bar notification. Callers register RestoreCategoryInfo
 * entries with addCategory, may pick the vCard contacts path with setVcardMode and a total with
 * setTotalCount, then call run, which builds the category list and hands it to the inherited
 * transfer. Contacts come either from vCards parsed with ez-vcard or from a stream import that
 * begins at the first "<?" in the file; SMS, MMS and call logs go through MctMessagesUtil; the
 * settings categories come from Settings loaded from DB. Every notification uses one id, so each
 * replaces the last, and each completion appends to a shared summary text. The stream import's
 * contacts outcome is kept in a static field read through hasPartialContacts and
 * getContactsTransferInfo.
 */
package com.minonia.mct.sdk.content.restore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.vallevel.transfer.IContactVcard;
import com.vallevel.transfer.IPIMNotTransferredItem;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.impl.ContactVcardImpl;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.contacts.ContactOperations;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$CancelHandler;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$ProgressListener;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.content.extractors.settings.ApplicationsIO;
import com.minonia.mct.sdk.content.extractors.settings.BookmarksIO;
import com.minonia.mct.sdk.content.extractors.settings.RingTonesIO;
import com.minonia.mct.sdk.content.extractors.settings.UserDictionaryIO;
import com.minonia.mct.sdk.content.extractors.settings.WallpaperIO;
import com.minonia.mct.sdk.content.extractors.settings.WifiIO;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.TransferManager;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.containers.settings.Wifis;
import com.minonia.util.Log;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transferX overrides each restore one kind of content, and the category keys they use
 * ("contacts.sync", "sms.sync", "wifi" and so on) are the same strings getCategoryTitle turns into
 * display names.
 */
public class RestoreManager extends TransferManager {

    /**
     * Static, so it is shared by every instance and outlives any one manager;
     * restoreContactsFromVcard resets it when an import starts and replaces it with the import's
     * counts in onComplete, while the vCard-mode path leaves it untouched.
     */
    static ContactsTransferInfo contactsTransferInfo;

    /**
     * Keyed by category name, so adding a second entry with the same name replaces the first.
     */
    private final Map<String, RestoreCategoryInfo> categories = new HashMap<>();

    private final Context context;

    private final MctMessagesUtil messagesUtil;

    private final MctMessagesUtil$CancelHandler cancelHandler;

    /**
     * Selects how transferContacts works: true parses the file card by card, false uses the stream
     * import in restoreContactsFromVcard; it is false until setVcardMode is called.
     */
    private boolean vcardMode;

    /**
     * Starts as the localized summary prefix and grows by one " <count> <title>" piece per
     * completed category, with a comma before every piece but the first; nothing here resets it,
     * so it keeps growing for the life of the instance.
     */
    String notificationText;

    /**
     * Action put on the intent behind the in-progress message notifications, so tapping one starts
     * an activity with this action.
     */
    final String cancelAction;

    @Override
    protected String getTag() {
        return RestoreManager.class.getSimpleName();
    }

    public RestoreManager(final Context context, Log log, MctMessagesUtil messagesUtil, String cancelAction,
                          MctMessagesUtil$CancelHandler cancelHandler) {
        super(log, null);
        this.context = context;
        this.messagesUtil = messagesUtil;
        // Loaded once here so every completion appends to the same prefix.
        this.notificationText = this.context.getString(R.string.restore_summary_prefix);
        this.cancelAction = cancelAction;
        this.cancelHandler = cancelHandler;
    }

    /**
     * Builds the list of categories to restore from the registered entries and passes it on;
     * nothing is restored for a category that was never added.
     */
    @Override
    public void run(final TransferProgress progress) {
        // SMS and MMS are both restored inside one transferMessages call, so their two keys fold
        // into a single "messages.sync" entry, added at most once. For keys contacts.sync,
        // sms.sync and mms.sync the list ends with two entries, contacts.sync and messages.sync,
        // in the HashMap's iteration order, which is not fixed.
        List<String> categoryArr = new ArrayList<>();

        for (String category : categories.keySet()) {
            if (!("sms.sync".equals(category) || "mms.sync".equals(category))) {
                categoryArr.add(category);
            } else if (!categoryArr.contains("messages.sync")) {
                categoryArr.add("messages.sync");
            }
        }

        transfer(categoryArr, progress);
    }

    /**
     * The stored info supplies the file path, and for MMS the attachment folder, that the transfer
     * methods read later.
     */
    public void addCategory(RestoreCategoryInfo categoryInfo) {
        categories.put(categoryInfo.getCategoryName(), categoryInfo);
    }

    /**
     * Does nothing when no "contacts.sync" category was added, reporting neither progress nor
     * completion. Errors while opening, scanning or importing the file go to progress.onError, and
     * the importer is released in finally whether the import succeeded or not.
     */
    private void restoreContactsFromVcard(final TransferProgress progress) {
        // Reset first so hasPartialContacts answers false while this import runs, because the
        // empty value keeps its list field null until onComplete.
        contactsTransferInfo = new ContactsTransferInfo();
        RestoreCategoryInfo categoryInfo = categories.get("contacts.sync");

        if (categoryInfo != null) {
            IContactVcard contactVcard = null;

            try {
                // The importer is built from the contact_mapping XML resource and must be released
                // once the import returns, which the finally block does.
                contactVcard = new ContactVcardImpl(context, R.xml.contact_mapping);
                contactVcard.finish();

                // One ProgressInfo is shared by both callbacks, so the completion report repeats
                // the last inserted and total pair set by onProgress.
                final ProgressInfo progressInfo = new ProgressInfo(0L, 0L);

                boolean startIndexFound = true;
                int startIndex = 0;
                String filePath = categoryInfo.getFilePath();

                // Count the bytes in front of the "<?" declaration so the import starts there
                FileInputStream is = new FileInputStream(filePath);
                // Scan byte by byte for a '<' (60) directly followed by '?' (63), so that
                // startIndex ends as the offset of that '<'. For a file starting "ab<?xml" it ends
                // as 2. A file without such a pair is imported from its start.
                int previous = -1;
                int current;
                while (startIndexFound && (current = is.read()) != -1) {
                    if (previous == 60 && current == 63) {
                        startIndexFound = false;
                        startIndex--;
                    } else {
                        startIndex++;
                    }
                    previous = current;
                }
                if (startIndexFound) {
                    startIndex = 0;
                }
                is.close();
                // A second stream is needed because the scan above read past the declaration;
                // skipping startIndex bytes makes the importer see "<?" as its first bytes, or the
                // whole file when no pair was found.
                FileInputStream inputStream = new FileInputStream(filePath);
                inputStream.skip(startIndex);
                final IContactVcard finalContactVcard = contactVcard;
                contactVcard.importStream(inputStream, new ITransferListener() {

                    @Override
                    public void onProgress(int inserted, int total) {
                        // The counts are contacts rather than bytes even though they fill the byte
                        // fields; for 30 of 200 contacts the notification bar shows 30 of 200.
                        progressInfo.setTransferredBytes(inserted);
                        progressInfo.setTotalBytes(total);
                        // Kept so onComplete can put the last inserted count into the summary
                        // text.
                        lastProgress = inserted;
                        progress.onProgress("contacts.sync", progressInfo);
                        Context context = RestoreManager.this.context;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(context.getString(R.string.restore_progress_title,
                                getCategoryTitle("contacts.sync"), inserted, total)).
                                setContentText("")
                                .setProgress(total, inserted, false)
                                .setSmallIcon(R.drawable.ic_notification);
                        Notification notification = builder.build();
                        Intent intent = new Intent();
                        notification.contentIntent = PendingIntent.getActivity(
                                RestoreManager.this.context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationManager notificationManager = (NotificationManager)
                                RestoreManager.this.context.getSystemService(Context.
                                        NOTIFICATION_SERVICE);
                        // Same id as every other notification in this class, so this update
                        // replaces whatever restore notification is showing.
                        notificationManager.notify(23763, notification);
                    }

                    @Override
                    public void onComplete() {
                        // Rebuilds the static result from the importer's lists and counts; the
                        // local broadcast goes out only when at least one contact was partly
                        // transferred or not transferred.
                        contactsTransferInfo = new ContactsTransferInfo(finalContactVcard);
                        if (contactsTransferInfo.getPartiallyTransferredCount() > 0 || contactsTransferInfo.getNotTransferredItemCount() > 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                    "com.minonia.mct.sdk.content.restore.partiallyTransferredContacts"));
                        }
                        progress.onProgress("contacts.sync", progressInfo);

                        // Appends for example " 120 <contacts title>" to the summary, preceded by
                        // a comma when another category completed earlier.
                        if (notificationCount > 0) {
                            notificationText += ",";
                        }
                        notificationCount++;
                        notificationText += String.format(" %d %s", lastProgress,
                                getCategoryTitle("contacts.sync"));

                        Context context = RestoreManager.this.context;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(context.getString(R.string.restore_complete_title))
                                .setContentText(notificationText)
                                .setProgress(0, 0, false)
                                .setSmallIcon(R.drawable.ic_notification);
                        Notification notification = builder.build();
                        notification.contentIntent = PendingIntent.getActivity(RestoreManager.this.context,
                                0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationManager notificationManager = (NotificationManager) RestoreManager.this.context.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(23763, notification);
                    }
                });
            } catch (Exception e) {
                // Any failure, including a missing file, ends the contacts import with an error
                // carrying no category name.
                progress.onError(e);
            } finally {
                if (contactVcard != null) {
                    contactVcard.release();
                }
            }
        }
    }

    /**
     * Collects the display name of each row in the device contacts provider; the list is empty
     * when the query returns null or no rows, and a row without a name adds null.
     */
    private List<String> getContactNames() {
        List<String> contactsList = new ArrayList<>();
        Cursor cursor = null;
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        int id = 0;

        if (null != uri) {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        }

        if (null != cursor) {
            id = cursor.getCount();
        }
        // The count check also guards the loop, since id stays 0 when there is no cursor.
        if (id > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactsList.add(name);
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return contactsList;
    }

    /**
     * Picks the contacts path from vcardMode; only the vCard branch reports the contacts category
     * as completed, the stream branch ends with its summary notification.
     */
    @Override
    protected void transferContacts(final TransferProgress progress) {
        if (vcardMode) {
            // In this mode a "contacts.sync" category must have been added, since its file path is
            // read before the try block starts.
            final RestoreCategoryInfo categoryInfo = categories.get("contacts.sync");
            try (FileReader reader = new FileReader(categoryInfo.getFilePath());
                 VCardReader vCardReader = new VCardReader(reader)) {
                ContactOperations ops = new ContactOperations(context, log);
                // The current device names are given to ContactOperations before any card is
                // restored, so it can tell which contacts are already present.
                List<String> contactsList = getContactNames();
                ops.setExistingContactNames(contactsList);
                // A one-element array lets the anonymous callback keep a running count; for three
                // cards it reports 1, 2 and 3 against totalCount.
                final int[] integer = new int[1];

                for (; ; ) {
                    VCard vcard = vCardReader.readNext();

                    // readNext returns null once the file has no more cards, which ends the loop.
                    if (vcard == null) {
                        break;
                    }

                    ops.restoreContact(vcard, new ContactOperations.Callback() {
                        @Override
                        public void onContactProcessed(String fullName, boolean contactInserted) {
                            // Inserted contacts and those skipped as already present both advance
                            // the progress; the category completes once, after the last contact.
                            // totalCount comes from setTotalCount and stays 0 unless it is set
                            // before the transfer.
                            progress.onProgress(categoryInfo.getCategoryName(), new ProgressInfo(++integer[0], totalCount));
                        }
                    });
                }
            } catch (ExceptionInInitializerError | IOException e) {
                // Reading stops here and the error is reported; the category is still reported as
                // finished below, as for the other categories
                progress.onError(categoryInfo.getCategoryName(), e instanceof IOException ? (IOException) e : new Exception(e));
            }

            // Reached whether reading finished normally or stopped on an error.
            progress.onCategoryCompleted(categoryInfo.getCategoryName());
        } else {
            restoreContactsFromVcard(progress);
        }
    }

    /**
     * SMS and MMS are independent: either may be absent, and each gets its own listener keyed by
     * its own category name.
     */
    @Override
    protected void transferMessages(final TransferProgress progress) {
        RestoreCategoryInfo categoryInfo = categories.get("sms.sync");
        if (categoryInfo != null) {
            // Result holds three paths in fixed slots: SMS uses the second, MMS the third and call
            // logs the first, with the unused slots left empty.
            Result result = new Result("", categoryInfo.getFilePath(), "");
            messagesUtil.syncSms(result, createProgressListener("sms.sync", progress), cancelHandler);
        }

        RestoreCategoryInfo mmsCategoryInfo = categories.get("mms.sync");
        if (mmsCategoryInfo != null) {
            Result mmsResult = new Result("", "", mmsCategoryInfo.getFilePath());
            // The attachment folder is set only when the category has a non-empty folder path.
            if (!TextUtils.isEmpty(mmsCategoryInfo.getFolderPath())) {
                mmsResult.setAttachmentDir(new File(mmsCategoryInfo.getFolderPath()));
            }
            messagesUtil.syncMms(mmsResult, createProgressListener("mms.sync", progress), cancelHandler);
        }
    }

    /**
     * Nothing is reported when no "calllogs.sync" category was added.
     */
    @Override
    protected void transferCallLogs(final TransferProgress progress) {
        RestoreCategoryInfo categoryInfo = categories.get("calllogs.sync");
        if (categoryInfo != null) {
            Result result = new Result(categoryInfo.getFilePath(), "", "");
            messagesUtil.syncCallLogs(result, createProgressListener("calllogs.sync", progress), cancelHandler);
        }
    }

    /**
     * Runs whether or not a "wallpapers" category was added, since the data comes from Settings
     * rather than from a category file.
     */
    @Override
    protected void transferWallpapers(final TransferProgress progress) {
        // getSettings throws when no settings can be loaded; the catch reports that error and
        // still completes the category so it is not left open.
        try {
            WallpaperIO wallpaperIO = new WallpaperIO(context, getSettings().getWallPapers());
            // Both forms of each ContentProgress callback are reported under the fixed
            // "wallpapers" key, and onStep is ignored.
            wallpaperIO.restore(new ContentProgress() {

                @Override
                public void onError(Exception e) {
                    progress.onError("wallpapers", e);
                }

                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("wallpapers", progressInfo);
                }

                @Override
                public void onComplete() {
                    progress.onCategoryCompleted("wallpapers");
                }

                @Override
                public void onProgress(String label, ProgressInfo progressInfo) {
                    progress.onProgress("wallpapers", progressInfo);
                }

                @Override
                public void onComplete(String label, long count) {
                    // The restore reports its labelled completion once, at its end, and that
                    // completes the category. The other settings categories below behave the same
                    // way.
                    progress.onCategoryCompleted("wallpapers");
                }

                @Override
                public void onError(String label, Exception e) {
                    progress.onError("wallpapers", e);
                }

                @Override
                public void onStep() {

                }
            });
        } catch (Exception e) {
            // Prints the stack trace as well, which the other settings categories do not.
            e.printStackTrace();
            progress.onError("wallpapers", e);
            progress.onCategoryCompleted("wallpapers");
        }
    }

    @Override
    protected void transferBookmarks(final TransferProgress progress) {
        BookmarksIO bookmarksIO;
        try {
            // The bookmark list comes from the cached Settings; a failure in getSettings, the
            // constructor or restore ends in the catch below.
            bookmarksIO = new BookmarksIO(context, getSettings().getBookmarks());
            bookmarksIO.restore(new ContentProgress() {
                @Override
                public void onError(Exception e) {
                    progress.onError("bookmarks", e);
                }

                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("bookmarks", progressInfo);
                }

                @Override
                public void onComplete() {
                    progress.onCategoryCompleted("bookmarks");
                }

                @Override
                public void onProgress(String label, ProgressInfo progressInfo) {
                    progress.onProgress("bookmarks", progressInfo);
                }

                @Override
                public void onComplete(String label, long count) {
                    progress.onCategoryCompleted("bookmarks");
                }

                @Override
                public void onError(String label, Exception e) {
                    progress.onError("bookmarks", e);
                }

                @Override
                public void onStep() {

                }
            });
        } catch (Exception e) {
            // Reported under "bookmarks" and then completed, so one error leaves the category
            // closed.
            progress.onError("bookmarks", e);
            progress.onCategoryCompleted("bookmarks");
        }
    }

    @Override
    protected void transferUserDictionary(final TransferProgress progress) {
        UserDictionaryIO userDictionaryIO;
        try {
            // Same flow as bookmarks, with the user dictionary entries from Settings under the
            // "userdictionary" key.
            userDictionaryIO = new UserDictionaryIO(context, getSettings().getUserDictionary());
            userDictionaryIO.restore(new ContentProgress() {
                @Override
                public void onError(Exception e) {
                    progress.onError("userdictionary", e);
                }

                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("userdictionary", progressInfo);
                }

                @Override
                public void onComplete() {
                    progress.onCategoryCompleted("userdictionary");
                }

                @Override
                public void onProgress(String label, ProgressInfo progressInfo) {
                    progress.onProgress("userdictionary", progressInfo);
                }

                @Override
                public void onComplete(String label, long count) {
                    progress.onCategoryCompleted("userdictionary");
                }

                @Override
                public void onError(String label, Exception e) {
                    progress.onError("userdictionary", e);
                }

                @Override
                public void onStep() {

                }
            });
        } catch (Exception e) {
            progress.onError("userdictionary", e);
            progress.onCategoryCompleted("userdictionary");
        }
    }

    @Override
    protected void transferRingtones(final TransferProgress progress) {
        RingTonesIO ringTonesIO;
        try {
            // Ringtones from Settings, relabelled with the "ringtones" key in every callback.
            ringTonesIO = new RingTonesIO(context, getSettings().getRingtones());
            ringTonesIO.restore(new ContentProgress() {
                @Override
                public void onError(Exception e) {
                    progress.onError("ringtones", e);
                }

                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("ringtones", progressInfo);
                }

                @Override
                public void onComplete() {
                    progress.onCategoryCompleted("ringtones");
                }

                @Override
                public void onProgress(String label, ProgressInfo progressInfo) {
                    progress.onProgress("ringtones", progressInfo);
                }

                @Override
                public void onComplete(String label, long count) {
                    progress.onCategoryCompleted("ringtones");
                }

                @Override
                public void onError(String label, Exception e) {
                    progress.onError("ringtones", e);
                }

                @Override
                public void onStep() {

                }
            });
        } catch (Exception e) {
            progress.onError("ringtones", e);
            progress.onCategoryCompleted("ringtones");
        }
    }

    @Override
    protected void transferApplications(final TransferProgress progress) {
        ApplicationsIO applicationsIO;
        try {
            // Application entries from Settings, restored and reported under the "applications"
            // key.
            applicationsIO = new ApplicationsIO(context, getSettings().getApplications());
            applicationsIO.restore(new ContentProgress() {
                @Override
                public void onError(Exception e) {
                    progress.onError("applications", e);
                }

                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("applications", progressInfo);
                }

                @Override
                public void onComplete() {
                    progress.onCategoryCompleted("applications");
                }

                @Override
                public void onProgress(String label, ProgressInfo progressInfo) {
                    progress.onProgress("applications", progressInfo);
                }

                @Override
                public void onComplete(String label, long count) {
                    progress.onCategoryCompleted("applications");
                }

                @Override
                public void onError(String label, Exception e) {
                    progress.onError("applications", e);
                }

                @Override
                public void onStep() {

                }
            });
        } catch (Exception e) {
            progress.onError("applications", e);
            progress.onCategoryCompleted("applications");
        }
    }

    @Override
    protected void transferWifi(final TransferProgress progress) {
        WifiIO wifiIO;
        try {
            // A missing Wi-Fi list counts as nothing to restore: the category completes with no
            // error and no progress.
            Wifis wifis = getSettings().getWifis();
            if (wifis == null) {
                progress.onCategoryCompleted("wifi");
            } else {
                // Unlike the other settings classes, WifiIO also receives the log.
                wifiIO = new WifiIO(context, log, wifis);
                wifiIO.restore(new ContentProgress() {
                    @Override
                    public void onError(Exception e) {
                        progress.onError("wifi", e);
                    }

                    @Override
                    public void onProgress(ProgressInfo progressInfo) {
                        progress.onProgress("wifi", progressInfo);
                    }

                    @Override
                    public void onComplete() {
                        progress.onCategoryCompleted("wifi");
                    }

                    @Override
                    public void onProgress(String label, ProgressInfo progressInfo) {
                        progress.onProgress("wifi", progressInfo);
                    }

                    @Override
                    public void onComplete(String label, long count) {
                        progress.onCategoryCompleted("wifi");
                    }

                    @Override
                    public void onError(String label, Exception e) {
                        progress.onError("wifi", e);
                    }

                    @Override
                    public void onStep() {

                    }
                });
            }
        } catch (Exception e) {
            // Also catches a failure from getSettings, since it runs before the null check.
            progress.onError("wifi", e);
            progress.onCategoryCompleted("wifi");
        }
    }

    /**
     * Loads settings from DB on first use and caches them in the inherited field. When loading
     * yields null, the next call tries again, and this call throws a NullPointerException that
     * every settings transfer catches and reports.
     */
    private Settings getSettings() {
        if (settings == null) {
            settings = DB.loadSettings(context);
        }
        if (settings != null) {
            return settings;
        }
        throw new NullPointerException("Settings is null");
    }

    /**
     * Bridges MctMessagesUtil callbacks to the TransferProgress under one category key and mirrors
     * them in the shared notification. onError reports without a category name, unlike the
     * settings listeners.
     */
    private MctMessagesUtil$ProgressListener createProgressListener(final String category,
                                                                    final TransferProgress progress) {
        return new MctMessagesUtil$ProgressListener() {
            @Override
            public void onError(Exception e) {
                progress.onError(e);
            }

            @Override
            public void onComplete(int value) {
                // Same summary rule as the contacts import: after contacts with 120 and SMS with
                // 40 the text reads prefix + " 120 <contacts title>, 40 <sms title>".
                if (notificationCount > 0) {
                    notificationText += ",";
                }
                ++notificationCount;
                notificationText += String.format(" %d %s", value, getCategoryTitle(category));
                Context context = RestoreManager.this.context;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(context.getString(R.string.restore_complete_title))
                        .setContentText(notificationText)
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.ic_notification);
                Notification notification = builder.build();
                notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManager notificationManager = (NotificationManager)context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(23763, notification);
            }

            @Override
            public void onProgress(int current, int total) {
                // A new ProgressInfo per call carries the current and total item counts for this
                // category.
                progress.onProgress(category, new ProgressInfo(current, total));
                Context context = RestoreManager.this.context;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(context.getString(R.string.restore_progress_title,
                        getCategoryTitle(category), current, total))
                        .setContentText(context.getString(R.string.restore_tap_to_cancel))
                        .setProgress(total, current, false)
                        .setSmallIcon(R.drawable.ic_notification);
                Notification notification = builder.build();
                // The progress notification shows the tap-to-cancel text, and tapping it starts an
                // activity with cancelAction.
                Intent intent = new Intent(cancelAction);
                notification.contentIntent = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                notificationManager.notify(23763, notification);
            }

            @Override
            public void onCancel(int i) {
                // On cancel the count received replaces the progress bar with a plain restore
                // notification.
                showNotification(category, i);
            }
        };
    }

    /**
     * Replaces the current notification, because the id is shared. With progressOrItems of -1 the
     * text is empty; any other value is formatted with the category title through
     * restore_items_text. Its tap target is a service PendingIntent on an empty intent.
     */
    public void showNotification(String category, int progressOrItems) {
        Context context = RestoreManager.this.context;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.restore_title)).setContentText(progressOrItems != -1
                ? context.getString(R.string.restore_items_text, progressOrItems, getCategoryTitle(category))
                : "").setSmallIcon(R.drawable.ic_notification);
        Notification notification = builder.build();
        Intent intent = new Intent();

        notification.contentIntent = PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(23763, notification);
    }

    private String getCategoryTitle(String category) {
        // Any key not listed yields "INVALID_KEY " followed by the key, so "messages.sync" gives
        // "INVALID_KEY messages.sync".
        return category.equals("contacts.sync") ?
                context.getString(R.string.category_contacts) : category.equals("sms.sync") ?
                context.getString(R.string.category_sms) : category.equals("mms.sync") ?
                context.getString(R.string.category_mms) : category.equals("calllogs.sync") ?
                context.getString(R.string.category_call_logs) : category.equals("contacts.sync.nonTransferrable") ?
                context.getString(R.string.category_contacts_non_transferrable) : category.equals("applications") ?
                context.getString(R.string.category_applications) : category.equals("wallpapers") ?
                context.getString(R.string.category_wallpapers) : category.equals("ringtones") ?
                context.getString(R.string.category_ringtones) : category.equals("bookmarks") ?
                context.getString(R.string.category_bookmarks) : category.equals("userdictionary") ?
                context.getString(R.string.category_user_dictionary) : category.equals("wifi") ?
                context.getString(R.string.category_wifi) : "INVALID_KEY " + category;

    }

    /**
     * True only when the static result has a non-null partial list and either that list is not
     * empty or the ignored count is above 0. It is false before any stream import and while one
     * runs, since the reset value keeps its list null. It checks the ignored count, while
     * onComplete's broadcast checks the size of the not-transferred list.
     */
    public static boolean hasPartialContacts() {
        return contactsTransferInfo != null && contactsTransferInfo.partiallyTransferredItems
                != null && (contactsTransferInfo.partiallyTransferredItems.size() > 0 ||
                contactsTransferInfo.getNotTransferredCount() > 0);
    }

    /**
     * Null until a stream import starts, and an empty value with null lists while one runs.
     */
    public static ContactsTransferInfo getContactsTransferInfo() {
        return contactsTransferInfo;
    }

    /**
     * Has to be called before the transfer reaches contacts to take effect.
     */
    public void setVcardMode(boolean flag) {
        vcardMode = flag;
    }

    /**
     * Snapshot of one contact import: the partly and the not transferred items plus the inserted
     * and ignored counts; the no-argument form leaves the lists null and both counts 0.
     */
    public static class ContactsTransferInfo {
        /**
         * Package-private so hasPartialContacts can test it for null directly.
         */
        List<IPIMPartiallyTransferredItem> partiallyTransferredItems;

        private List<IPIMNotTransferredItem> notTransferredItems;
        private int transferredCount;
        private int notTransferredCount;

        public ContactsTransferInfo() {

        }

        public ContactsTransferInfo(IContactVcard vcard) {
            // The lists and counts are taken once, when onComplete runs; later calls on the
            // importer do not change this snapshot.
            this.partiallyTransferredItems = vcard.getPartiallyTransferredItems();
            this.notTransferredItems = vcard.getNotTransferredItems();
            this.transferredCount = vcard.getInsertedCount();
            this.notTransferredCount = vcard.getIgnoredCount();
        }

        public List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems() {
            return partiallyTransferredItems;
        }

        public List<IPIMNotTransferredItem> getNotTransferredItems() {
            return notTransferredItems;
        }

        public int getTransferredCount() {
            return transferredCount;
        }

        public int getNotTransferredCount() {
            return notTransferredCount;
        }

        /**
         * Returns 0 for a null list, as in the empty snapshot.
         */
        public int getPartiallyTransferredCount() {
            return this.partiallyTransferredItems == null ? 0 : this.partiallyTransferredItems.size();
        }

        /**
         * Counts the list of not-transferred items, which can differ from getNotTransferredCount,
         * the ignored count taken from the importer.
         */
        public int getNotTransferredItemCount() {
            return this.notTransferredItems == null ? 0 : this.notTransferredItems.size();
        }
    }
	
	/**
	 * Denominator of the vCard-mode progress reports; 0 until setTotalCount is called.
	 */
	int totalCount;
	
	public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

	/**
	 * Number of pieces already in notificationText; a comma goes before the next piece only when
	 * this is above 0.
	 */
	int notificationCount = 0;

    /**
     * Inserted count from the latest contact-import progress callback, reused in the completion
     * summary.
     */
    int lastProgress=0;	

}
