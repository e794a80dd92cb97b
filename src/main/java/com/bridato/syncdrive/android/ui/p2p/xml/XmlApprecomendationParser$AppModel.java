package com.bridato.syncdrive.android.ui.p2p.xml;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * One recommended application: what the "app" tag of the recommendations XML names (id, name,
 * store url, package, icon drawable name and extra name/value properties), plus the decoded icon
 * of an application announced by broadcast.
 */
public class XmlApprecomendationParser$AppModel {

    public String id;
    public String appName;
    public String appUrl;
    public String bundleName;
    public String iconUrl;
    public final Map<String, String> extProperties = new HashMap<String, String>();
    public Bitmap icon;
}
