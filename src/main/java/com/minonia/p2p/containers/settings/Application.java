package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings item of an application: name, package, version, category, description and icon.
 */
public class Application extends SettingsBase {
	/**
	 * Creates the item from its JSON object.
	 * 
	 * @param object - json object of the settings item
	 * @throws JSONException
	 */
	public Application(JSONObject object) throws JSONException {
		super(object);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            - the name of application
	 * @param packageName
	 *            - his package
	 * @param version
	 *            - his version
	 * @param category
	 *            - his category
	 * @param description
	 *            - his description
	 * @param icon
	 *            - his icon, may be null
	 */
	public Application(String name, String packageName, String version, String category, String description, Icon icon) {
		// These member names must match what getString reads back elsewhere.
		this.setString("name", name);
		this.setString("package", packageName);
		this.setString("version", version);
		this.setString("category", category);
		this.setString("description", description);
		this.setIcon(icon);
	}

	/**
	 * Get application icon.
	 * 
	 * @return the icon, or null if it can't be parsed
	 */
	public final Icon getIcon() {
		Icon icon = null;
		try {
			// The icon is stored as its toString() text, so it only reads back if that text is a
			// JSON object.
			icon = new Icon(new JSONObject(this.getString("icon")));
		} catch (JSONException ex) {
		}
		return icon;
	}

	/**
	 * Set application icon. A null icon is ignored.
	 * 
	 * @param value - the icon
	 */
	public final void setIcon(Icon value) {
		// A null value keeps any icon already stored rather than clearing it.
		if (value != null) {
			this.setString("icon", value.toString());
		}
	}
}
