package com.minonia.configs.snc;

import android.text.TextUtils;

import com.minonia.configs.ConfigXml;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One document of the SNC (service and configuration) service. The global document
 * (&lt;sncAddr&gt;/default) names the carrier file; a carrier's document (&lt;location&gt;/&lt;opco&gt;)
 * names the client configuration file and the addresses of the carrier's services:
 *
 * <pre>
 * &lt;sncConfig version="3"&gt;
 *   &lt;carriers&gt;URL of the carrier file&lt;/carriers&gt;
 *   &lt;handsetConfig&gt;URL of the client configuration file&lt;/handsetConfig&gt;
 *   &lt;services&gt;
 *     &lt;service name="dv"&gt;URL&lt;/service&gt; ...
 *   &lt;/services&gt;
 * &lt;/sncConfig&gt;
 * </pre>
 *
 * The version may also be given as a &lt;version&gt; element; &lt;service&gt; elements may also stand
 * directly under the root.
 */
public class SncConfig {

    private static final String TAG = "SncConfig";

    private final Log mLog;
    private String mVersion;
    private String mCarriers;
    private String mHandsetConfig;
    private final Map<String, String> mServices = new HashMap<String, String>();

    public SncConfig(Log log) {
        mLog = log;
    }

    /**
     * Reads the document. Returns false when the stream holds no element.
     */
    public boolean parseConfig(InputStream in) throws XmlPullParserException, IOException {
        ConfigXml root = ConfigXml.parse(in);
        if (root == null) {
            return false;
        }
        mVersion = root.getAttribute("version");
        for (ConfigXml element : root.getChildren()) {
            String name = element.getName();
            if ("version".equals(name)) {
                mVersion = element.getText();
            } else if ("carriers".equals(name)) {
                mCarriers = element.getText();
            } else if ("handsetConfig".equals(name)) {
                mHandsetConfig = element.getText();
            } else if ("service".equals(name)) {
                addService(element);
            } else if ("services".equals(name)) {
                for (ConfigXml service : element.getChildren()) {
                    if ("service".equals(service.getName())) {
                        addService(service);
                    }
                }
            }
        }
        mLog.d(TAG, "parsed version ", mVersion, " services ", mServices.keySet());
        return true;
    }

    private void addService(ConfigXml service) {
        String name = service.getAttribute("name");
        String address = service.getAttribute("uri");
        if (TextUtils.isEmpty(address)) {
            address = service.getText();
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
            mServices.put(name, address);
        }
    }

    /** A document is valid when its version is a number and it names a carrier or client file. */
    public boolean isValid() {
        if (TextUtils.isEmpty(mVersion)) {
            return false;
        }
        try {
            Integer.parseInt(mVersion.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        return !TextUtils.isEmpty(mCarriers) || !TextUtils.isEmpty(mHandsetConfig);
    }

    public String getVersion() {
        return mVersion;
    }

    /** URL of the carrier file, or null. */
    public String getCarriers() {
        return mCarriers;
    }

    /** URL of the client (handset) configuration file, or null. */
    public String getHandsetConfig() {
        return mHandsetConfig;
    }

    /** The address of the named service (atp, dv, dvext, mm, osg, media, msg, pva, tv, cs, upgrade), or null. */
    public String getServiceAddress(String name) {
        return mServices.get(name);
    }

    /** A copy of all service addresses by name. */
    public Map<String, String> getServiceAddresses() {
        return new HashMap<String, String>(mServices);
    }
}
