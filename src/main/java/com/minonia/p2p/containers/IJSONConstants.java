package com.minonia.p2p.containers;

/**
 * Member names of an item's JSON form, as written by {@link Item#toJson()}.
 */
public interface IJSONConstants {
	String JSON_ID = "id";
	String JSON_PATH = "path";
	String JSON_SIZE = "size";
	String JSON_MIMETYPE = "mimetype";
	String JSON_STATUS = "status";
	String JSON_MODIFIED = "modified";
	String JSON_DRM = "drm";
	String JSON_COUNT = "count";
}
