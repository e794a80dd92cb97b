package com.minonia.android.instrumentation;

import android.text.TextUtils;

import com.minonia.android.instrumentation.events.Event;
import com.minonia.android.instrumentation.events.IConstants;
import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.android.instrumentation.events.PageEvent;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Manages the instrumentation, delegating the configuration and the event
 * delivery to the implementation provided via
 * {@link InstrumentationManager#setImplementation(IImplementation)}. The
 * implementation must be set before
 * {@link InstrumentationManager#start(IConfiguration, Log)} is called.</p>
 *
 */
public class InstrumentationManager implements IImplementation, IConstants {

    /**
     * Must be set before start, addEvent, send or any tracking call, because each of them uses it
     * without a null check.
     */
    private IImplementation implementation;

    private String prefix = "";
    /**
     * Starts empty, so buildParams leaves out the "lcid" key until setLcid is given a non-empty
     * value.
     */
    private String lcid = "";

    /**
     * <p>Sets the local content id for this instance.</p>
     * @param lcid the local content id
     */
    public final void setLcid(String lcid) {
        this.lcid = lcid;
    }
    
    /**
     * <p>Sets the concrete implementation. This must be done before the instance is
     * started, otherwise calls to {@link IImplementation#start(IConfiguration, Log)}, via {@link InstrumentationManager#start(IConfiguration, Log)}
     * will fail.</p>
     *
     * @param implementation concrete implementation of the analytics provider
     */
    public final void setImplementation(IImplementation implementation) {
        this.implementation = implementation;
    }

    /**
     * @see IImplementation#start(IConfiguration, Log)
     */
    @Override
    public final void start(IConfiguration configuration, Log log) {
        this.implementation.start(configuration, log);
    }

    @Override
    public final boolean addEvent(IEvent event) {
        // Goes through dispatch so that null or empty parameters are removed before the
        // implementation sees the event.
        return dispatch(event.getName(), event.getParameters());
    }

    /**
     * <p>Tracker private method</p>
     *
     * @param eventName the name of the event
     * @param params    extra parameters, not required
     */
    private boolean dispatch(String eventName, Map<String, String> params) {
        Event event;
        if (params != null) {
            // A copy is made only when some value is null or empty; otherwise the caller's map
            // goes to Event as is, even if a key is empty.
            if (params.containsValue(null) || params.containsValue("")) {
                // We need to cleanup parameters if we have missing values
                Map<String, String> cleanParams = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Drops every entry whose key or value is null or empty; for example {a=1,
                    // b=""} becomes {a=1}.
                    if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                        cleanParams.put(key, value);
                    }
                }
                event = new Event(eventName, cleanParams);
            } else {
                event = new Event(eventName, params);
            }
        } else {
            // A null map becomes an empty one, so events built here always carry a parameter map.
            event = new Event(eventName, new HashMap<String, String>());
        }
        return this.implementation.addEvent(event);
    }


    /**
     * <p>Send a Start Page event.</p>
     *
     * @param pageName name of the page
     *
     * @see com.minonia.android.instrumentation.events.PageEvent
     */
    public final boolean startPage(String pageName) {
        // The current lcid is captured when the event is built; a later setLcid does not change
        // it.
        final PageEvent pageEvent = new PageEvent(lcid, pageName, true);
        return this.addEvent(pageEvent);
    }

    /**
     * <p>Send an End page event.</p>
     *
     * @param pageName unique name of the page
     *
     * @see com.minonia.android.instrumentation.events.PageEvent
     */
    public final boolean endPage(String pageName) {
        final PageEvent pageEvent = new PageEvent(lcid, pageName, false);
        return this.addEvent(pageEvent);
    }

   /**
    * <p>Passes the event to the implementation unchanged.</p>
    * 
    * @param event the event to send
    */
    public final boolean send(Event event){
    	// Unlike addEvent, this does no parameter cleanup.
    	return this.implementation.addEvent(event);
    }

    /**
     * <p>Builds a map with event parameters, by merging arguments.</p>
     *
     * @param type   event type
     * @param action event action
     * @param value  event value
     *
     * @return {@link java.util.HashMap} containing the parameters. This map is mutable
     */
    private Map<String, String> buildParams(String type, String action, String value) {
        final Map<String, String> params = new HashMap<>();
        putIfNotEmpty(params, "lcid", this.lcid);
        putIfNotEmpty(params, "action", action);
        putIfNotEmpty(params, "type", type);
        putIfNotEmpty(params, "value", value);
        return params;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        // The first value stored for a key is kept, and null or empty values are skipped, so the
        // map holds only non-empty values.
        if (!map.containsKey(key) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * <p>Tracks an action,</p>
     *
     * @param action the action
     */
    public final boolean trackAction(String action) {
    	// buildParams drops the empty value, so the map holds at most lcid, action and type "a".
    	return this.dispatch("event", buildParams("a", action, ""));
    }

    /**
     * <p>Tracks an event with the specified category and action</p>
     *
     * @param category the category
     * @param action   the action
     * @param label    the label
     */
    public final boolean trackEvent(String category, String action, String label) {
        final Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(label)) {
            params.put(action, label);
        }
        // The category is stored under "type" and the label under "value"; empty ones are left
        // out. These keys win over an action named like one of them.
        params.putAll(buildParams(category, action, label));
        return this.dispatch("event", params);
    }

}
