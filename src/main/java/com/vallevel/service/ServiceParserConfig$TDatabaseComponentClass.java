package com.vallevel.service;

/**
 * A database component from the service configuration: its class and the version of its tables.
 */
public class ServiceParserConfig$TDatabaseComponentClass {

	/** Class name of the component. */
	public String _class;

	/** Version of the component's tables; migrations run up to it. */
	public int _version;

	public ServiceParserConfig$TDatabaseComponentClass(String a_Class, int a_Version) {
		_class = a_Class;
		_version = a_Version;
	}

	@Override
	public String toString() {
		return _class + " (version " + _version + ")";
	}
}
