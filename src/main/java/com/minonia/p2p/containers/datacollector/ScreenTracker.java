package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tracks the screens the user went through: per screen its "name", the number of "visits" and the
 * time spent on it in milliseconds ("duration"), in the order they were first shown. A visit runs
 * from startScreen to endScreen; a visit still running is not counted in the duration yet.
 */
public class ScreenTracker {
	static final String NAME_KEY = "name";
	static final String VISITS_KEY = "visits";
	static final String DURATION_KEY = "duration";

	private final Map<String, Section> screens = new LinkedHashMap<String, Section>();
	private final Map<String, Long> started = new HashMap<String, Long>();

	/**
	 * A visit of the screen begins (a visit already running restarts).
	 */
	public final synchronized void startScreen(String name) {
		Section screen = getScreen(name);
		screen.setValue(VISITS_KEY, screen.getInt(VISITS_KEY) + 1);
		started.put(name, System.currentTimeMillis());
	}

	/**
	 * The running visit of the screen ends and its time is added; nothing happens when none runs.
	 */
	public final synchronized void endScreen(String name) {
		Long start = started.remove(name);
		if (start != null) {
			Section screen = getScreen(name);
			long duration = parseLong(screen.getValue(DURATION_KEY));
			screen.setValue(DURATION_KEY, duration + Math.max(0L, System.currentTimeMillis() - start));
		}
	}

	private Section getScreen(String name) {
		Section screen = screens.get(name);
		if (screen == null) {
			screen = new Section();
			screen.setValue(NAME_KEY, name);
			screen.setValue(VISITS_KEY, 0);
			screen.setValue(DURATION_KEY, 0L);
			screens.put(name, screen);
		}
		return screen;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * The screens' records, in the order they were first shown.
	 */
	final synchronized List<Section> getScreens() {
		return new ArrayList<Section>(screens.values());
	}

	final synchronized void load(JSONArray array) throws JSONException {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			Section screen = new Section(array.getJSONObject(i));
			screens.put(screen.getValue(NAME_KEY), screen);
		}
	}

	final synchronized JSONArray toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (Section screen : screens.values()) {
			array.put(screen.toJson());
		}
		return array;
	}
}
