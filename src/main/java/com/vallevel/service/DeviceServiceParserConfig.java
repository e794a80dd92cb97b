package com.vallevel.service;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service configuration, an XML resource of this form:
 * <pre>
 * &lt;coreservices database="coreservices.db"&gt;
 *     &lt;database class="..." version="1"/&gt;          a database component
 *     &lt;component class="..." version="1"/&gt;         a component bringing database components
 *     &lt;service class="..."&gt;                        a service component
 *         &lt;list name="listeners"&gt;
 *             &lt;entry name="..." value="observer class" type="1"/&gt;
 *         &lt;/list&gt;
 *     &lt;/service&gt;
 *     &lt;parameter name="SERVER_URL" value="..."/&gt;   a default sync parameter
 * &lt;/coreservices&gt;
 * </pre>
 */
public class DeviceServiceParserConfig {

	private static final String TAG = "DeviceServiceParserConfig - ";

	private String mDatabaseName;
	private final List<ServiceParserConfig$TDatabaseComponentClass> mDatabases = new ArrayList<ServiceParserConfig$TDatabaseComponentClass>();
	private final List<ServiceParserConfig$TDatabaseComponentClass> mDatabaseComponents = new ArrayList<ServiceParserConfig$TDatabaseComponentClass>();
	private final List<ServiceParserConfig$TServiceParameters> mServices = new ArrayList<ServiceParserConfig$TServiceParameters>();
	private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

	/**
	 * Reads the given XML resource; a missing or malformed resource leaves what was read so far
	 * and is logged.
	 */
	public void loadAndParse(Resources a_Resources, int a_ResId) {
		if (a_ResId == 0 || a_ResId == -1) {
			return;
		}
		XmlResourceParser parser = null;
		try {
			parser = a_Resources.getXml(a_ResId);
			ServiceParserConfig$TServiceParameters service = null;
			String list = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("coreservices".equals(tag)) {
						mDatabaseName = parser.getAttributeValue(null, "database");
					} else if ("database".equals(tag)) {
						mDatabases.add(readComponent(parser));
					} else if ("component".equals(tag)) {
						mDatabaseComponents.add(readComponent(parser));
					} else if ("service".equals(tag)) {
						service = new ServiceParserConfig$TServiceParameters(parser.getAttributeValue(null, "class"));
						mServices.add(service);
					} else if ("list".equals(tag)) {
						list = parser.getAttributeValue(null, "name");
					} else if ("entry".equals(tag) && service != null && list != null) {
						Map<String, String> attributes = new LinkedHashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						String name = attributes.get("name");
						service.addListEntry(list, name != null ? name : String.valueOf(attributes.size() + mServices.size()), attributes);
					} else if ("parameter".equals(tag)) {
						mParameters.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("service".equals(parser.getName())) {
						service = null;
					} else if ("list".equals(parser.getName())) {
						list = null;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "loadAndParse, cannot read resource " + a_ResId + ": " + e);
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}

	private static ServiceParserConfig$TDatabaseComponentClass readComponent(XmlResourceParser parser) {
		String version = parser.getAttributeValue(null, "version");
		int v = 1;
		if (version != null) {
			try {
				v = Integer.parseInt(version);
			} catch (NumberFormatException e) {
				Log.w(CoreConfig.LOG_TAG, TAG + "bad version " + version);
			}
		}
		return new ServiceParserConfig$TDatabaseComponentClass(parser.getAttributeValue(null, "class"), v);
	}

	public String getDatabaseName() {
		return mDatabaseName;
	}

	/** The database components declared with &lt;database&gt;. */
	public List<ServiceParserConfig$TDatabaseComponentClass> getDatabases() {
		return mDatabases;
	}

	/** The provider components declared with &lt;component&gt;. */
	public List<ServiceParserConfig$TDatabaseComponentClass> getDatabaseComponents() {
		return mDatabaseComponents;
	}

	/** The service components declared with &lt;service&gt;. */
	public List<ServiceParserConfig$TServiceParameters> getServices() {
		return mServices;
	}

	/** The default parameters declared with &lt;parameter&gt;, by name. */
	public Map<String, String> getParameters() {
		return mParameters;
	}
}
