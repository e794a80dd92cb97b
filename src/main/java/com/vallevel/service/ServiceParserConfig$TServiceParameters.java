package com.vallevel.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one service component from the service configuration: its class and its named
 * lists, each entry a map of attributes (for example "value" and "type").
 */
public class ServiceParserConfig$TServiceParameters {

	/** Class name of the component. */
	public String _class;

	private final Map<String, Map<String, Map<String, String>>> _lists = new LinkedHashMap<String, Map<String, Map<String, String>>>();

	public ServiceParserConfig$TServiceParameters(String a_Class) {
		_class = a_Class;
	}

	/** Adds an entry, by name, to the named list. */
	public void addListEntry(String a_List, String a_Entry, Map<String, String> a_Attributes) {
		Map<String, Map<String, String>> list = _lists.get(a_List);
		if (list == null) {
			list = new LinkedHashMap<String, Map<String, String>>();
			_lists.put(a_List, list);
		}
		list.put(a_Entry, a_Attributes);
	}

	/** The entries of the named list, or null when the configuration declares none. */
	public Map<String, Map<String, String>> getParametersList(String a_List) {
		return _lists.get(a_List);
	}

	@Override
	public String toString() {
		return "TServiceParameters[" + _class + ", " + _lists.keySet() + "]";
	}
}
