/*
 * Applies default sync settings from an XML resource in two passes. First it reads each setting
 * element's key and integer value into settingValues. Then it writes each entry to the settings
 * provider and calls NabManager.updateSyncSettings, passing whether that entry asks for a server
 * update. Parse errors end reading without failing, so whatever was gathered up to that point is
 * still applied. The instant photo key and the keys handled through saveSetting ask for a server
 * update only when their value is 1.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.fusionone.android.sync.provider.Settings;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultSyncPreferences {

    final NabManager nabManager;
    final ContentResolver contentResolver;
    final PreferenceManager preferenceManager;
    final Log log;
    final Resources resources;
    final int xmlResId;
    /**
     * Maps each parsed key to its value. It is never cleared, so a second call applies earlier
     * entries again, and a repeated key keeps the last value read.
     */
    Map<String, Integer> settingValues = new HashMap<String, Integer>();

    static final String TAG = DefaultSyncPreferences.class.getSimpleName();

    public DefaultSyncPreferences(NabManager nabManager,
                                  ContentResolver contentResolver,
                                  PreferenceManager preferenceManager,
                                  Log log,
                                  Resources resources,
                                  int xmlResId) {
        this.nabManager = nabManager;
        this.contentResolver = contentResolver;
        this.preferenceManager = preferenceManager;
        this.log = log;
        this.resources = resources;
        this.xmlResId = xmlResId;
    }

    public final void applySettingsFromXml() {
        XmlResourceParser parser = resources.getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String key;
                String value = null;
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // The element name matches in any letter case, but the attribute names key and
                    // value must match exactly.
                    if (name.equalsIgnoreCase("setting")) {
                        key = null;

                        int attrCount = parser.getAttributeCount();
                        for (int i = 0; i < attrCount; ++i) {
                            if (parser.getAttributeName(i).equals("key")) {
                                key = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("value")) {
                                value = parser.getAttributeValue(i);
                            }
                        }

                        // Both attributes must be non-empty, and the value must be an integer.
                        // value="1" is stored as 1, while "yes" or "1.5" throws and that element
                        // is skipped.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            try {
                                int sync = Integer.parseInt(value);
                                settingValues.put(key, sync);
                            } catch (Exception e) {
                                // ignore
                            }
                        }

                    }
                }

                // A parse or I/O error ends reading, but the entries gathered so far are still
                // applied below. The finally block closes the parser either way.
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } finally {
            parser.close();
        }

        if (!settingValues.isEmpty()) {
            // HashMap order, so the entries are applied in no fixed order.
            for (Map.Entry<String, Integer> entry : settingValues.entrySet()) {
                int value = entry.getValue().intValue();
                String key = entry.getKey();
                boolean updateServer = false;
                // An unknown key changes nothing locally, but still leads to an update call below
                // with false.
                switch (key) {
               	case "sync.interval.seconds":
                    ContentValues cv = new ContentValues();
                    cv.put("name", "sync.interval.seconds");
                    cv.put("value", value);
                    // The interval and Wi-Fi settings are written through the settings table by
                    // name, and never ask for a server update.
                    Settings$SettingsTable.updateSettingByName(contentResolver, "sync.interval.seconds", cv);
					updateServer = false;
                	break;
                	case "is.wifi.on":
                        ContentValues cv1 = new ContentValues();
                        cv1.put("name", "is.wifi.on");
                        cv1.put("value", value);
                        Settings$SettingsTable.updateSettingByName(contentResolver, "is.wifi.on", cv1);
    					updateServer = false;
                		break;
                    case "instant.photo.upload":
                        ContentValues cv2 = new ContentValues();
                        cv2.put("name", "instant.photo.upload");
                        cv2.put("value", value);
                        Settings$SettingsTable.updateSettingByName(contentResolver, "instant.photo.upload", cv2);
                        // Only 1 counts as enabled. Values such as 0 or 2 ask for no server
                        // update.
                        boolean enabled = value == 1 ? true : false;
                        updateServer = enabled;
                        break;
                	case "contacts.sync":
                        updateServer = saveSetting(key, value);
                		break;
                	case "calllogs.sync":
                        updateServer = saveSetting(key, value);
                		break;
                	case "messages.sync":
                        updateServer = saveSetting(key, value);
                		break;
                	case "photos.sync":
                        updateServer = saveSetting(key, value);
                		break;
                	case "videos.sync":
                        updateServer = saveSetting(key, value);
                		break;
                	case "music.sync":
                        updateServer = saveSetting(key, value);
                		break;
                	case "document.sync":
                        updateServer = saveSetting(key, value);
                		break;
                }
                try {
                    // Called once per entry, not once after the loop. A NabException is ignored,
                    // so the remaining entries are still applied.
                    nabManager.updateSyncSettings(updateServer, null);
                } catch (NabException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Creates or updates the setting, and treats a value of 1 as enabled so that the caller asks
     * for a server update.
     */
    private boolean saveSetting(String key, int value) {
        Settings.createOrUpdateSetting(contentResolver, key, value);
        return value == 1 ? true : false;
    }

}
