package com.minonia.configs;

import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds what was read from the carrier file (the list of carriers) and from the client
 * configuration file (the client settings by name). The two are read and reset separately.
 *
 * Carrier file: a root element holding one &lt;carrier&gt; element per carrier; the attributes and
 * leaf children of a carrier are its entries (see CarrierDetails).
 *
 * Client configuration file: a root element whose leaf children are the settings, each named by its
 * element name; a setting that carries a mimeType attribute is filed as "name:mimeType".
 */
public class Config {

    private static final String TAG = "Config";

    public static final String KEY_REMIND_ME_LATER_INTERVAL_HOURS = "remindMeLaterIntervalHours";
    public static final String KEY_CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB = "confirmAfterMobileUploadSizeKb";

    private final Log mLog;
    private final String mDefaultGrantType;
    private final long mRemindMeLaterHours;
    private final long mConfirmAfterMobileUploadKb;

    private final List<CarrierDetails> mCarriers = new ArrayList<CarrierDetails>();
    private final Map<String, String> mClientValues = new HashMap<String, String>();

    /**
     * @param log log
     * @param defaultGrantType grant type of carriers that name none
     * @param remindMeLaterHours the reminder interval a client configuration without one gets
     * @param confirmAfterMobileUploadKb the mobile upload size a client configuration without one gets
     */
    public Config(Log log, String defaultGrantType, long remindMeLaterHours, long confirmAfterMobileUploadKb) {
        mLog = log;
        mDefaultGrantType = defaultGrantType;
        mRemindMeLaterHours = remindMeLaterHours;
        mConfirmAfterMobileUploadKb = confirmAfterMobileUploadKb;
    }

    /** Forgets the carriers read so far; the client settings stay. */
    public synchronized void clearCarriers() {
        mCarriers.clear();
    }

    /** Reads a carrier file and adds its carriers to the list. */
    public void parseCarriers(InputStream in) throws XmlPullParserException, IOException {
        ConfigXml root = ConfigXml.parse(in);
        List<CarrierDetails> carriers = new ArrayList<CarrierDetails>();
        if (root != null) {
            for (ConfigXml element : root.getChildren()) {
                if ("carrier".equals(element.getName())) {
                    carriers.add(new CarrierDetails(element.getValues(), mDefaultGrantType));
                }
            }
        }
        synchronized (this) {
            mCarriers.addAll(carriers);
        }
        mLog.d(TAG, "carriers read: ", carriers);
    }

    /** Reads a client configuration file; its settings replace the ones read before. */
    public void parseClientConfig(InputStream in) throws XmlPullParserException, IOException {
        ConfigXml root = ConfigXml.parse(in);
        Map<String, String> values = new HashMap<String, String>();
        values.put(KEY_REMIND_ME_LATER_INTERVAL_HOURS, Long.toString(mRemindMeLaterHours));
        values.put(KEY_CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB, Long.toString(mConfirmAfterMobileUploadKb));
        if (root != null) {
            if (root.getAttribute("version") != null) {
                values.put("version", root.getAttribute("version"));
            }
            for (ConfigXml element : root.getChildren()) {
                if (element.isLeaf()) {
                    String mimeType = element.getAttribute("mimeType");
                    String key = mimeType != null ? element.getName() + ":" + mimeType : element.getName();
                    values.put(key, element.getText());
                }
            }
        }
        synchronized (this) {
            mClientValues.clear();
            mClientValues.putAll(values);
        }
        mLog.d(TAG, "client settings read: ", values.size());
    }

    /** A copy of the carriers read so far. */
    public synchronized List<CarrierDetails> getCarriers() {
        return new ArrayList<CarrierDetails>(mCarriers);
    }

    /** A copy of the client settings by name. */
    public synchronized Map<String, String> getClientValues() {
        return new HashMap<String, String>(mClientValues);
    }
}
