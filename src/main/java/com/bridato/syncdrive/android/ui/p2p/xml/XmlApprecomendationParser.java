/*
 * Reads an XML resource with a pull parser and builds one app model per app element, collecting
 * them in the list that getApps returns. Start tags fill the current model: an app tag opens a new
 * model from its attributes, and any tag carrying both name and value attributes adds an extra
 * property to the current model. The matching end tag appends the model to the list and clears the
 * current one, so properties must appear between an app's start and end tags.
 */
package com.bridato.syncdrive.android.ui.p2p.xml;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@link XmlApprecomendationParser} purpose is to parse xml files with app recommendations information.
 * Each "app" tag becomes one app model.
 */
public class XmlApprecomendationParser {

    private static final String TAG = XmlApprecomendationParser.class.getSimpleName() + " - ";

    /**
     * Model being filled between an app start tag and its end tag; it is null before the first app
     * and after each one ends.
     */
    protected  XmlApprecomendationParser$AppModel currentApp;

    /**
     * Never cleared, so each parse call appends to the models already collected.
     */
    private List<XmlApprecomendationParser$AppModel> apps = new ArrayList<>();

    @Inject
    protected Log mLog;

    /**
     *  Parse xml file with passed resources and id.
     *  After parsing fill our list {@link #getApps()}
     *
     * @param res {@link Resources} is a link to resources xml files
     * @param xmlID - unique identifier of xml file
     *
     */

    public final void parse(Resources res, int xmlID) {
        final XmlResourceParser parser = res.getXml(xmlID);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Names of the app tag and of its attributes are matched ignoring case, so
                        // Name or APPURL work; unknown attributes are ignored.
                        if (name.equalsIgnoreCase("app")) {
                            currentApp = new XmlApprecomendationParser$AppModel();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                final String attrName = parser.getAttributeName(i);
                                if (attrName.equalsIgnoreCase("id")) {
                                    currentApp.id = parser.getAttributeValue(i);
                                } else if (attrName.equalsIgnoreCase("name")) {
                                    currentApp.appName = parser.getAttributeValue(i);
                                } else if (attrName.equalsIgnoreCase("appurl")) {
                                    currentApp.appUrl = parser.getAttributeValue(i);
                                } else if (attrName.equalsIgnoreCase("appbundle")) {
                                    currentApp.bundleName = parser.getAttributeValue(i);
                                } else if (attrName.equalsIgnoreCase("appicon")) {
                                    currentApp.iconUrl = parser.getAttributeValue(i);
                                }
                            }
                        }
                        // Check extended properties
                        if (parser.getAttributeCount() > 0) {
                            String key = null;
                            String value = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                final String attrName = parser.getAttributeName(i);
                                if (attrName.equals("name")) {
                                    key = parser.getAttributeValue(i);
                                } else if (attrName.equals("value")){
                                    value = parser.getAttributeValue(i);
                                }
                            }
                            // Both attributes are required; a tag with only one of them adds no
                            // property.
                            if (key != null && value != null) {
                                currentApp.extProperties.put(key, value);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("app")) {
                            // The finished model joins the list in document order.
                            apps.add(currentApp);
                            currentApp = null;
                        }
                        break;
                }
                // next moves to the following event; text and any other event types pass through
                // the switch untouched.
                event = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // parsing stops at the first error; apps read so far are kept
        } finally {
            // The resource parser is closed after success and after an error alike.
            parser.close();
        }
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller show up in this parser.
     */
    public final List<XmlApprecomendationParser$AppModel> getApps() {
        return this.apps;
    }

}
