package com.bridato.syncdrive.android.ui.nab.model;

import android.content.ContentResolver;
import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of data the user can have backed up ("contacts.sync", "photos.sync", ...): its setting
 * name (type), its title, whether it is backed up (selected, the setting stored as 1) and, where
 * it applies, the extra switch of the kind (instantUpload: photos uploaded as they are taken;
 * contacts synced automatically), -1 where it does not apply.
 */
public class DataClass {

    public String type;

    public String title;

    public boolean selected;

    public int instantUpload = -1;

    public DataClass(String type, String title, boolean selected, int instantUpload) {
        this.type = type;
        this.title = title;
        this.selected = selected;
        this.instantUpload = instantUpload;
    }

    /**
     * The kinds of data of this app as the settings hold them now: contacts (and the Google
     * contacts link once the Google endpoint is set up) when the carrier offers contacts backup,
     * then photos, videos, music and documents. With firstSelection (the first "what to back up"
     * screen) a kind never set yet counts as chosen.
     */
    public static DataClass[] getDataClasses(Context context, ApiConfigManager apiConfigManager, NabUtil nabUtil,
            BaInstalledHelper baInstalledHelper, BaseActivityUtils baseActivityUtils,
            AuthenticationStorage authenticationStorage, SyncDrive syncDrive, NabManager nabManager,
            boolean firstSelection) {
        ContentResolver resolver = context.getContentResolver();
        List<DataClass> dataClasses = new ArrayList<DataClass>();
        if (apiConfigManager.isContactsBackupEnabled()) {
            dataClasses.add(new DataClass("contacts.sync", context.getString(R.string.dataclass_contacts),
                    isSelected(resolver, "contacts.sync", firstSelection),
                    nabManager.getNabSyncManager().isAutoSync() ? 1 : 0));
            if (nabUtil.isGoogleEndPointProvisioned()) {
                dataClasses.add(new DataClass("google.contacts.sync",
                        context.getString(R.string.dataclass_google_contacts),
                        isSelected(resolver, "google.contacts.sync", firstSelection), -1));
            }
        }
        if (apiConfigManager.isPhotoTypeQueryEnabled()) {
            Integer instant = Settings$SettingsTable.getIntSetting(resolver, "instant.photo.upload");
            dataClasses.add(new DataClass("photos.sync", context.getString(R.string.dataclass_photos),
                    isSelected(resolver, "photos.sync", firstSelection), instant != null ? instant.intValue() : 0));
        }
        if (apiConfigManager.isVideoTypeQueryEnabled()) {
            dataClasses.add(new DataClass("videos.sync", context.getString(R.string.dataclass_videos),
                    isSelected(resolver, "videos.sync", firstSelection), -1));
        }
        if (apiConfigManager.isMusicTypeQueryEnabled()) {
            dataClasses.add(new DataClass("music.sync", context.getString(R.string.dataclass_music),
                    isSelected(resolver, "music.sync", firstSelection), -1));
        }
        if (apiConfigManager.isDocumentTypeQueryEnabled()) {
            dataClasses.add(new DataClass("document.sync", context.getString(R.string.dataclass_documents),
                    isSelected(resolver, "document.sync", firstSelection), -1));
        }
        return dataClasses.toArray(new DataClass[dataClasses.size()]);
    }

    private static boolean isSelected(ContentResolver resolver, String type, boolean firstSelection) {
        Integer value = Settings$SettingsTable.getIntSetting(resolver, type);
        return value == null ? firstSelection : value.intValue() == 1;
    }
}
