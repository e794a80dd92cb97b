package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics record of a transfer, exchanged between the phones (/getdatacollection) and
 * uploaded as dc.txt: the application, device, account, network and user-feedback records, the
 * content classes, the error codes, the screens shown, the intents and the key/value NP values
 * ("MCTAdditional"). Members of the JSON form that this version does not know are kept as
 * received, so a collection passes through unchanged.
 */
public class DataCollection {
	static final String NAME_KEY = "name";
	static final String APPLICATION_KEY = "application";
	static final String DEVICE_KEY = "device";
	static final String ACCOUNT_KEY = "account";
	static final String NETWORK_KEY = "network";
	static final String USER_FEEDBACK_KEY = "feedback";
	static final String CONTENTS_KEY = "contents";
	static final String ERRORS_KEY = "errors";
	static final String SCREENS_KEY = "screens";
	static final String INTENTS_KEY = "intents";
	static final String NP_VALUES_KEY = "npvalues";

	/**
	 * When true, the intents of the collection received from the transfer (the MCT collection) are
	 * reported with it; otherwise DataCollectorHandler clears them before reporting, like the local
	 * ones.
	 */
	public static boolean useFileVersioning = false;

	private static final Set<String> KNOWN_KEYS = new HashSet<String>();
	static {
		String[] keys = { NAME_KEY, Base.SESSION_ID_KEY, APPLICATION_KEY, DEVICE_KEY, ACCOUNT_KEY, NETWORK_KEY,
				USER_FEEDBACK_KEY, CONTENTS_KEY, ERRORS_KEY, SCREENS_KEY, INTENTS_KEY, NP_VALUES_KEY };
		for (String key : keys) {
			KNOWN_KEYS.add(key);
		}
	}

	private final JSONObject others = new JSONObject();
	private String name = "";
	private String sessionId = "";
	private String origin = "";
	private final Application application = new Application();
	private final Device device = new Device();
	private final Account account = new Account();
	private final Network network = new Network();
	private final UserFeedback userFeedback = new UserFeedback();
	private final ContentList contentList = new ContentList();
	private final Errors errors = new Errors();
	private final ScreenTracker screenTracker = new ScreenTracker();
	private final List<String> intents = new ArrayList<String>();
	private final NPValues npValues;

	public DataCollection() {
		this.npValues = new NPValues();
	}

	public DataCollection(JSONObject json) throws JSONException {
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			if (!KNOWN_KEYS.contains(key)) {
				others.put(key, json.get(key));
			}
		}
		this.name = json.optString(NAME_KEY, "");
		this.sessionId = json.optString(Base.SESSION_ID_KEY, "");
		application.load(json.optJSONObject(APPLICATION_KEY));
		device.load(json.optJSONObject(DEVICE_KEY));
		account.load(json.optJSONObject(ACCOUNT_KEY));
		network.load(json.optJSONObject(NETWORK_KEY));
		userFeedback.load(json.optJSONObject(USER_FEEDBACK_KEY));
		contentList.load(json.optJSONArray(CONTENTS_KEY));
		errors.load(json.optJSONObject(ERRORS_KEY));
		screenTracker.load(json.optJSONArray(SCREENS_KEY));
		JSONArray intentsJson = json.optJSONArray(INTENTS_KEY);
		if (intentsJson != null) {
			for (int i = 0; i < intentsJson.length(); i++) {
				intents.add(intentsJson.optString(i, ""));
			}
		}
		JSONObject npValuesJson = json.optJSONObject(NP_VALUES_KEY);
		this.npValues = npValuesJson != null ? new NPValues(npValuesJson) : new NPValues();
	}

	/**
	 * Names the collection (the data set its report belongs to).
	 */
	public final void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/**
	 * Gives the collection and every record in it the session id. NP values added later do not
	 * receive it (see NPValues.setSessionId).
	 */
	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId == null ? "" : sessionId;
		for (Section section : getSections()) {
			section.setSessionId(this.sessionId);
		}
		npValues.setSessionId(this.sessionId);
	}

	/**
	 * Marks every record in the collection with the side it comes from (see MergedCollection).
	 */
	final void setOrigin(String origin) {
		this.origin = origin == null ? "" : origin;
		for (Section section : getSections()) {
			section.setOrigin(this.origin);
		}
		npValues.setOrigin(this.origin);
	}

	public final Application getApplication() {
		return application;
	}

	public final Device getDevice() {
		return device;
	}

	public final Account getAccountInfo() {
		return account;
	}

	public final Network getNetworkInfo() {
		return network;
	}

	public final UserFeedback getUserFeedback() {
		return userFeedback;
	}

	public final ContentList getContentList() {
		return contentList;
	}

	public final Errors getErrors() {
		return errors;
	}

	public final ScreenTracker getScreenTracker() {
		return screenTracker;
	}

	/**
	 * The live list of intents.
	 */
	public final List<String> getIntents() {
		return intents;
	}

	/**
	 * The live key/value NP values ("MCTAdditional").
	 */
	public final NPValues getNpValues() {
		return npValues;
	}

	private List<Section> getSections() {
		List<Section> sections = new ArrayList<Section>();
		sections.add(application);
		sections.add(device);
		sections.add(account);
		sections.add(network);
		sections.add(userFeedback);
		sections.addAll(contentList.getContents());
		sections.addAll(screenTracker.getScreens());
		return sections;
	}

	/**
	 * Adds the collection's records to the event groups, by event name: the records that hold
	 * something, as their live value maps; one record per error code ("code", "count") and per
	 * intent ("intent"). The NP values are not added (DataCollectorHandler reports them as
	 * "MCTAdditional").
	 */
	final void addEventGroups(Map<String, List<Map<String, String>>> groups) {
		addSection(groups, "MCTApplication", application);
		addSection(groups, "MCTDevice", device);
		addSection(groups, "MCTAccount", account);
		addSection(groups, "MCTNetwork", network);
		addSection(groups, "MCTUserFeedback", userFeedback);
		for (Content content : contentList.getContents()) {
			addSection(groups, "MCTContent", content);
		}
		for (Section screen : screenTracker.getScreens()) {
			addSection(groups, "MCTScreens", screen);
		}
		for (Map.Entry<Integer, Integer> error : errors.getErrorMap().entrySet()) {
			Map<String, String> record = newRecord();
			record.put("code", String.valueOf(error.getKey()));
			record.put("count", String.valueOf(error.getValue()));
			group(groups, "MCTErrors").add(record);
		}
		for (String intent : intents) {
			Map<String, String> record = newRecord();
			record.put("intent", intent);
			group(groups, "MCTIntents").add(record);
		}
	}

	private static void addSection(Map<String, List<Map<String, String>>> groups, String event, Section section) {
		if (section.hasValues()) {
			group(groups, event).add(section.getProperties());
		}
	}

	private Map<String, String> newRecord() {
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put(Base.ORIGIN_KEY, origin);
		record.put(Base.SESSION_ID_KEY, sessionId);
		return record;
	}

	private static List<Map<String, String>> group(Map<String, List<Map<String, String>>> groups, String event) {
		List<Map<String, String>> group = groups.get(event);
		if (group == null) {
			group = new ArrayList<Map<String, String>>();
			groups.put(event, group);
		}
		return group;
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject(others.toString());
		json.put(NAME_KEY, name);
		json.put(Base.SESSION_ID_KEY, sessionId);
		json.put(APPLICATION_KEY, application.toJson());
		json.put(DEVICE_KEY, device.toJson());
		json.put(ACCOUNT_KEY, account.toJson());
		json.put(NETWORK_KEY, network.toJson());
		json.put(USER_FEEDBACK_KEY, userFeedback.toJson());
		json.put(CONTENTS_KEY, contentList.toJson());
		json.put(ERRORS_KEY, errors.toJson());
		json.put(SCREENS_KEY, screenTracker.toJson());
		JSONArray intentsJson = new JSONArray();
		for (String intent : intents) {
			intentsJson.put(intent);
		}
		json.put(INTENTS_KEY, intentsJson);
		json.put(NP_VALUES_KEY, npValues.toJson());
		return json;
	}

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
