/*
 * Turns push message bundles into system notifications for new smart albums and new shares.
 * handleNotification replaces the shared notification field, and parseNotification fills it from
 * the JSON payload, skipping any payload string already seen in this process. It then posts either
 * an album notification under id 1 or a share notification under id 0. Static counters, raised
 * once per accepted message and reset only through the setters, choose between a singular and a
 * plural title. Wearable extras are built on the calling thread, and each thumbnail load is polled
 * for up to ten seconds, so one share message can block for about a minute.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$SharePlaylistRequestTag;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class GcmNotificationCreator {

    /**
     * Shared by every instance and raised once per accepted message, even while notifications are
     * switched off. Example: the third share message since the last setShareCount(0) makes
     * shareCount 3, which gives the plural new_shares title with 3.
     */
    private static int shareCount = 0, albumCount = 0;

    private final Context context;

    private final NotificationManager notificationManager;

    /**
     * Holds the message currently being handled; parseNotification, buildInboxStyle and
     * applyWearableExtras all read this field, so it must be replaced before parsing starts.
     */
    private GcmNotification notification;

    @Inject
    CloudShareController mShareManager;

    @Inject
    ShareStateManager mShareStateManager;

    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    Log mLog;

    @Inject
    RemoteDescriptionFactory mRemoteDescriptionFactory;

    /**
     * Exact payload strings already parsed; a repeated string makes parseNotification return
     * false, so no notification is shown. Entries are only ever added.
     */
    private static List<String> processedMessages = new ArrayList<String>();

    @Inject
    public GcmNotificationCreator(final Context context,
            final NotificationManager notificationManager) {
        super();
        this.context = context;
        this.notificationManager = notificationManager;
        // Starts with an empty message so the field is not null before the first
        // handleNotification call.
        this.notification = new GcmNotification();
    }

    /**
     * Used to manually set an album notification count.
     */
    public static void setAlbumCount(final int count) {
        albumCount = count;
    }

    /**
     * Used to manually set an share notification count.
     */
    public static void setShareCount(final int count) {
        shareCount = count;
    }

    public final void handleNotification(final Bundle data) {
        try {
            boolean isSmartAlbumNotification = false;
            // A fresh object per message keeps fields such as the flag and the category from
            // leaking over from the previous payload.
            notification = new GcmNotification();
            // The stored device id is appended to the preference keys below, so the switches are
            // kept per device.
            String deviceId = this.mAuthenticationStorage.getStoredDeviceId();
            if (data != null && !TextUtils.isEmpty(data.getString("notification"))) {
                String message = data.getString("notification");
                if (!TextUtils.isEmpty(message)) {
                    // True only for a payload not seen before that parsed without a JSONException;
                    // otherwise nothing further happens.
                    isSmartAlbumNotification = parseNotification(message);
                }
            }
            if (isSmartAlbumNotification) {
                SharedPreferences prefNotificationSetting = context.getSharedPreferences("PushNotificationPrefs", Context.MODE_PRIVATE);
                // Defaults to on. When it is off the counters still rise and the share refresh
                // still starts, but nothing is posted.
                boolean isNotificationSettingOn = prefNotificationSetting.getBoolean("notification" + deviceId, true);
                if (notification.isFlagged()) {
                    ++albumCount;
                    if (isNotificationSettingOn) {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        // The first album shows its name followed by the message, for example the
                        // album key and a lowercased photo count from the "fc" field.
                        if (albumCount == 1) {
                            mBuilder.setContentTitle(context.getString(R.string.new_shared_album));
                            mBuilder.setContentText(notification.getKey() + " " + notification.getMessage());
                        } else {
                            mBuilder.setContentTitle(context.getString(R.string.new_smart_album,
                                    albumCount));
                            SharedPreferences prefNotificationStyle = context.getSharedPreferences("NotificationTypePrefs", Context.MODE_PRIVATE);
                            // The inbox list is used only when the normal style has been switched
                            // off; the default true keeps the plain plural title.
                            boolean isNotificationNormalStyleOn = prefNotificationStyle.getBoolean("notification_type_normal" + deviceId, true);
                            if (!isNotificationNormalStyleOn) {
                                mBuilder.setStyle(buildInboxStyle());
                                mBuilder.setGroupSummary(true);
                            }
                        }
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                        // Accent colour is applied only on Lollipop and later, where the builder
                        // supports it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mBuilder.setColor(ContextCompat.getColor(context, R.color.bridato_blue));
                        }
                        mBuilder.setGroup("group_key_albums");
                        // Can block this thread while thumbnails load, up to ten seconds for each
                        // load.
                        applyWearableExtras(mBuilder);
                        Intent notificationIntent = new Intent(context, MainMenuActivity.class);
                        notificationIntent.putExtra("push_notification_click_event", true);
                        notificationIntent.putExtra("smart_album", notification.isFlagged());
                        // Request code 1 together with FLAG_CANCEL_CURRENT replaces any earlier
                        // album pending intent, so the extras stay current; the share branch uses
                        // 0, so the two intents do not replace each other.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(contentIntent);
                        // This local variable hides the field, so from here on "notification"
                        // means the built system notification.
                        Notification notification = mBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                        // A fixed id of 1 makes each new album notification replace the previous
                        // one, while share notifications use id 0 and appear beside it.
                        this.notificationManager.notify(1, notification);
                    }
                } else {
                    // Every accepted message that is not flagged is treated as a share.
                    ++shareCount;
                    if (isNotificationSettingOn) {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        if (shareCount == 1) {
                            mBuilder.setContentTitle(context.getString(R.string.new_share));
                            mBuilder.setContentText(notification.buildMessageText().trim());
                        } else {
                            mBuilder.setContentTitle(context.getString(R.string.new_shares,
                                    shareCount));
                            SharedPreferences prefNotificationStyle = context.getSharedPreferences("NotificationTypePrefs", Context.MODE_PRIVATE);
                            boolean isNotificationNormalStyleOn = prefNotificationStyle.getBoolean("notification_type_normal" + deviceId, true);
                            if (!isNotificationNormalStyleOn) {
                                mBuilder.setStyle(buildInboxStyle());
                                mBuilder.setGroupSummary(true);
                            }
                        }
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mBuilder.setColor(ContextCompat.getColor(context, R.color.bridato_blue));
                        }
                        mBuilder.setGroup("group_key_shares");
                        applyWearableExtras(mBuilder);
                        Intent notificationIntent = new Intent(context, MainMenuActivity.class);
                        notificationIntent.putExtra("push_notification_click_event", true);
                        notificationIntent.putExtra("smart_album", notification.isFlagged());
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(contentIntent);
                        Notification notification = mBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                        this.notificationManager.notify(0, notification);
                    }
                    // Runs whether or not the notification was shown, so share state is refreshed
                    // on each new share message.
                    mShareStateManager.startShareInfoUpdate();
                }
            }
        } catch (Exception ex) {
            // Any failure, including from the wearable or thumbnail code, is logged and dropped,
            // so one bad payload does not end the caller.
            mLog.e("GcmNotificationCreator", "Failed to handle notification ", ex);
        }
    }

    /**
     * Builds an inbox style with up to five of the collected notification lines, newest first.
     */
    private NotificationCompat.InboxStyle buildInboxStyle() {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Shows at most the five newest entries. For example, entries a..g give the lines g, f, e,
        // d, c. A copy of the shared list is reversed, so the stored order stays oldest first.
        List<String> messages = new ArrayList<String>(notification.isFlagged() ? GcmNotification.getPendingKeys() : GcmNotification.getDisplayTexts());
        Collections.reverse(messages);
        for (int i = 0; i < messages.size(); i++) {
            if (i >= 5) {
                break;
            }
            style.addLine(messages.get(i));
        }
        return style;
    }

    private boolean parseNotification(String msg) {
        // A payload is recorded before parsing, so one that later throws a JSONException is still
        // skipped if it arrives again.
        if (!processedMessages.contains(msg)) {
            try {
                processedMessages.add(msg);
                JSONObject gcmJson = new JSONObject(msg);
                // The category may be set up to four times, and the later keys win: "aid" over "u"
                // over "uid". Example: a payload with a top-level uid and fields.aid ends with the
                // aid value.
                if (gcmJson.has("uid")) {
                    notification.setCategory(gcmJson.getString("uid"));
                }
                if (gcmJson.has("creationTime")) {
                    notification.setNotificationId(gcmJson.getString("creationTime"));
                }
                if (gcmJson.has("code")) {
                    // The code is compared as a string; only "6" flags the message as a smart
                    // album.
                    if (gcmJson.getString("code").equals("6")) {
                        notification.setFlagged(true);
                    }
                }
                // A missing "fields" object throws a JSONException, so the method returns false.
                JSONObject fields = gcmJson.getJSONObject("fields");
                if (fields.has("u")) {
                    notification.setCategory(fields.getString("u"));
                }
                if (fields.has("fn")) {
                    notification.setTitle(fields.getString("fn"));
                }
                if (fields.has("ln")) {
                    notification.setSubtitle(fields.getString("ln"));
                }
                if (fields.has("ph")) {
                    notification.setSender(fields.getString("ph"));
                }
                if (fields.has("aid")) {
                    notification.setCategory(fields.getString("aid"));
                }
                if (notification.isFlagged()) {
                    // An unparsable count leaves 0, which selects the zero quantity of the
                    // photo_count plural.
                    if (fields.has("fc")) {
                        int count = 0;
                        try {
                            count = Integer.parseInt(fields.getString("fc"));
                        } catch (Exception ex) {
                        }
                        notification.setMessage(context.getResources().getQuantityString(R.plurals.photo_count, count, count).toLowerCase());
                    }
                    // A flagged message returns early only when it has "an"; without it, parsing
                    // falls through to the "r" handling and still returns true.
                    if (fields.has("an")) {
                        notification.setKey(fields.getString("an"));
                        notification.addPendingKey();
                        return true;
                    }
                }
                if (fields.has("r")) {
                    // Entries use the form type:subtype:count separated by semicolons. Example:
                    // "file:image:3;playlist:video:1" yields the photo_count plural for 3, then ",
                    // " and the video_count plural for 1.
                    String shareMessages = fields.getString("r");
                    String values = null;
                    String[] shares = shareMessages.split(";");
                    // The count carries over to the next entry when that entry's count cannot be parsed
                    int count = 0;
                    for (int j = 0; j < shares.length; j++) {
                        String[] items = shares[j].split(":");
                        StringBuilder value = new StringBuilder();
                        try {
                            // When the count cannot be parsed, count keeps its value from the
                            // previous entry, or 0 for the first entry.
                            count = Integer.parseInt(items[2]);
                        } catch (Exception ex) {
                        }
                        if (("file".equals(items[0]) || "playlist".equals(items[0]))
                                && "image".equals(items[1])) {
                            value.append(context.getResources().getQuantityString(R.plurals.photo_count, count, count).toLowerCase());
                        } else if (("file".equals(items[0]) || "playlist".equals(items[0]))
                                && "video".equals(items[1])) {
                            value.append(context.getResources().getQuantityString(R.plurals.video_count, count, count).toLowerCase());
                        } else if ("file".equals(items[0])) {
                            value.append(context.getResources().getQuantityString(R.plurals.file_count, count, count).toLowerCase());
                        } else {
                            // Any other type is shown raw as count, subtype and type; an empty
                            // subtype is left out, so "folder::2" gives "2 folder".
                            value.append(items[2]);
                            if (!"".equals(items[1])) {
                                value.append(" " + items[1]);
                            }
                            value.append(" " + items[0]);
                        }
                        // The first value is trimmed; each later value is appended after a comma
                        // and a space.
                        if (values == null) {
                            values = value.toString().trim();
                        } else {
                            values += ", " + value;
                        }
                        // The message is rebuilt and addDisplayText is called once for each entry,
                        // with every value up to that entry included.
                        notification.setMessage(context.getString(R.string.gcm_notification_message) + " " + values);
                        notification.addDisplayText();
                    }
                }
                // Any payload that got this far counts as accepted, even one with no "r" field.
                return true;
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Adds wearable content to the notification. For a smart album the album is requested from the cloud SDK;
     * for a share the inbound shares are refreshed, the first share's thumbnail becomes the background and
     * up to five share thumbnails are added as pages.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void applyWearableExtras(final NotificationCompat.Builder builder) {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        String addId = notification.getCategory();
        CloudSDK.getInstance();
        // With no category the extender stays empty, but it is still applied to the builder.
        if (addId != null) {
            if (notification.isFlagged()) {
                try {
                    IPDAlbumStorageManager albumCloudStorageManager = (IPDAlbumStorageManager) CloudSDK.getInstance()
                            .getPDStorageManager(null, EDataClassKey.ALBUM);
                    if (albumCloudStorageManager != null) {
                        // The album is retrieved through the callback, and this method does not
                        // wait for that result.
                        albumCloudStorageManager.retrieve(null, new GcmNotificationCreator$AlbumRetrieveCallback(this));
                    }
                } catch (Exception ex) {
                }
            } else {
                try {
                    // The share and up to 100 inbound shares are fetched from the service before
                    // the local metadata query below.
                    mShareManager.getShare(addId, true);
                    mShareManager.getShares("inbound", null, null, 100);
                    CsDaoOperation operation = new CsDaoOperation(context, mLog);
                    List<ShareDescriptionItem> shares =
                            operation.getShareMeta("inbound", null, null, 1, true, null, addId);
                    if (!shares.isEmpty()) {
                        ArrayList<ShareResourceDescriptionItem> resultList = new ArrayList<ShareResourceDescriptionItem>();
                        mShareManager.getResourcesOfShare(addId, null, null, null, 10, resultList, false);

                        ShareDescriptionItem description = shares.get(0);
                        GcmNotificationCreator$LoadResponseListener listener = new GcmNotificationCreator$LoadResponseListener(this);
                        ResourceSummaryGroup group =
                                (ResourceSummaryGroup) description.getResourceSummaryGroups().get(0);
                        // Loads the sample thumbnail of the first share's first resource group.
                        // The listener may also set the extender background itself through the
                        // request's "extender" extra.
                        loadThumbnail(group.getSample(), addId, group, description.getContentToken(), extender, listener);
                        // Wait up to ten seconds for the thumbnail to load
                        int i = 0;
                        while (!listener.isLoaded() && i < 100) {
                            try {
                                Thread.sleep(100L);
                                i++;
                            } catch (Exception e) {
                            }
                        }
                        // If the wait timed out or the load failed, the drawable is null and no
                        // background is set here.
                        if (listener.getBitmapDrawable() != null) {
                            extender.setBackground(listener.getBitmapDrawable().getBitmap());
                        }
                        int count = 0;
                        // Adds at most five pages. Each addWearablePage call can wait ten seconds,
                        // so the worst case is 10 + 5 × 10 = 60 seconds.
                        for (ShareDescriptionItem shareItem : shares) {
                            ResourceSummaryGroup thumbnailGroup = (ResourceSummaryGroup) shareItem.getResourceSummaryGroups().get(0);
                            if (thumbnailGroup != null) {
                                ShareResourceDescriptionItem item = thumbnailGroup.getSample();
                                String uri = mRemoteDescriptionFactory.createThumbnailLinkBuilder(item,
                                        ThumbnailLinkBuilderImpl$MediaType.PHOTO).getPreviewLink(100, 100);
                                addWearablePage(extender, item, addId, group, description.getContentToken());
                                count++;
                                if (count >= 5) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        builder.extend(extender);
    }

    /**
     * Loads one thumbnail, waits for it, and adds a wearable page showing the image only when a
     * bitmap arrived; a failed or timed-out load adds no page.
     */
    private void addWearablePage(NotificationCompat.WearableExtender extender, ShareResourceDescriptionItem item, String addId, ResourceSummaryGroup group, String token) {
        GcmNotificationCreator$LoadResponseListener listener = new GcmNotificationCreator$LoadResponseListener(this);
        // The request also carries the extender, so each bitmap that loads becomes the main
        // background too, and the last one to load is the one that stays.
        loadThumbnail(item, addId, group, token, extender, listener);
        // Wait up to ten seconds for the thumbnail to load
        int i = 0;
        while (!listener.isLoaded() && i < 100) {
            try {
                Thread.sleep(100L);
                i++;
            } catch (Exception e) {
            }
        }
        if (listener.getBitmapDrawable() != null) {
            Bitmap bitmap = listener.getBitmapDrawable().getBitmap();
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            style.bigLargeIcon(bitmap);
            NotificationCompat.WearableExtender extend = new NotificationCompat.WearableExtender();
            // Asks the wearable to show only the picture on this page, without the notification
            // text.
            extend.setHintShowBackgroundOnly(true);
            Notification bigNotification = new NotificationCompat.Builder(context)
                    .setStyle(style)
                    .extend(extend)
                    .build();
            extender.addPage(bigNotification);
        }
    }

    /**
     * Starts an asynchronous thumbnail load that reports to the listener. Playlist image or video
     * groups use a playlist request tag, and every other group uses a link builder from the API
     * configuration. The result is the drawable the cache returns at once, or null when no load is
     * started.
     */
    private Drawable loadThumbnail(ShareResourceDescriptionItem item, String addId, ResourceSummaryGroup group, String token, NotificationCompat.WearableExtender extender, GcmNotificationCreator$LoadResponseListener listener) {
        Drawable result = null;
        // The comparisons ignore case, so "Playlist" with "IMAGE" also matches.
        boolean isSharePlaylistImage = "playlist".equalsIgnoreCase(group.getType())
                && "image".equalsIgnoreCase(group.getSubType());
        boolean isSharePlaylistVideo = "playlist".equalsIgnoreCase(group.getType())
                && "video".equalsIgnoreCase(group.getSubType());
        if (isSharePlaylistImage || isSharePlaylistVideo) {
            List<Link> links = item.getLinks();
            String dvxLink = null;
            // Takes the first link with rel "dvx"; dvxLink stays null when there is none.
            for (Link link : links) {
                if ("dvx".equals(link.getRel())) {
                    dvxLink = link.getHref();
                    break;
                }
            }
            ThumbnailCacheManager$SharePlaylistRequestTag shareTag =
                    new ThumbnailCacheManager$SharePlaylistRequestTag(token, dvxLink,
                            item.getLocation());
            // With an empty id or no provider, no load starts, the listener is never called, and
            // the caller waits the full ten seconds.
            if (!TextUtils.isEmpty(addId)) {
                if (null != mThumbnailCacheManagerProvider) {
                    ThumbnailCacheManagerImpl$CloudLoadRequest loadRequest = ThumbnailCacheManagerImpl$CloudLoadRequest.create(mLog);
                    String mediumThumbnailAddStr = "share_medium_" + addId;
                    loadRequest.setup(mediumThumbnailAddStr, "fake", null, 200, 200, listener);
                    loadRequest.setSize(200, 200);
                    loadRequest.setLoadInBackground(true);
                    loadRequest.setFadeIn(false);
                    loadRequest.putExtra("extender", extender);
                    loadRequest.putExtra("share_playlist_key", shareTag);
                    loadRequest.setLoadInBackground(true);
                    result = mThumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadRequest);
                }
            }
        } else {
            ShareResourceDescriptionItem summary = group.getSample();
            String servletUrl = null;
            if (summary != null) {
                if (summary.getLinks() != null) {
                    // The thumbnail link comes from the group's sample; servletUrl stays null when
                    // the sample or its links are missing.
                    servletUrl = findThumbnailHref(summary.getLinks());
                }
            }
            ShareThumbnailLinkBuilder shareMediaLinkBuilder =
                    new ShareThumbnailLinkBuilder(mApiConfigManager.getThumbnailServerUrl(),
                            mApiConfigManager.getUserAgent(), mApiConfigManager.getClientIdentifier(),
                            mApiConfigManager.getApplicationVersion(), mApiConfigManager.getThumbnailPath(),
                            mApiConfigManager.getThumbnailQuality(), mApiConfigManager.getThumbnailFormat(), servletUrl,
                            token, 200, 200, null);
            // A null id means no load starts and null is returned, so the listener is never
            // called.
            if (addId != null && shareMediaLinkBuilder != null) {
                ThumbnailCacheManagerImpl$CloudLoadRequest loadRequest = ThumbnailCacheManagerImpl$CloudLoadRequest.create(mLog);
                String mediumThumbnailAddStr = "share_medium_" + addId;
                loadRequest.setup(mediumThumbnailAddStr, null, shareMediaLinkBuilder, 200, 200, listener);
                // Disables cropping and adds the shadow and no-stretch extras, unlike the playlist
                // request.
                loadRequest.setCropEnabled(false);
                loadRequest.putExtra("create_shadow", Boolean.valueOf(true));
                loadRequest.putExtra("no_stretch", Boolean.valueOf(true));
                loadRequest.setLoadInBackground(true);
                loadRequest.putExtra("extender", extender);
                loadRequest.setFadeIn(false);
                loadRequest.setSize(200, 200);
                result = mThumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadRequest);
            }
        }
        return result;
    }

    /**
     * Returns the href of the first link with rel "thumbnail", or null for a null list or when no
     * link matches.
     */
    private static String findThumbnailHref(final List<Link> links) {
        if (links != null) {
            for (Link link : links) {
                if ("thumbnail".equals(link.getRel())) {
                    return link.getHref();
                }
            }
        }
        return null;
    }
}
