package com.minonia.auth;

public interface ConfigHelper {
	
	void reset();

	boolean isEnabled();

	String getPlatform();

	boolean isSecure();

}
