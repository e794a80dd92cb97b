package com.minonia.p2p.server;

/**
 * The HTTP statuses the engine answers with. SERVICE_READY is this protocol's own success code for
 * status requests.
 */
public enum HttpStatus {
	OK(200, "OK"),
	ACCEPTED(202, "Accepted"),
	NO_CONTENT(204, "No Content"),
	SERVICE_READY(210, "Service Ready"),
	BAD_REQUEST(400, "Bad Request"),
	UNAUTHORIZED(401, "Unauthorized"),
	FORBIDDEN(403, "Forbidden"),
	NOT_FOUND(404, "Not Found"),
	RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
	INTERNAL_ERROR(500, "Internal Server Error");

	private final int requestStatus;
	private final String description;

	HttpStatus(int requestStatus, String description) {
		this.requestStatus = requestStatus;
		this.description = description;
	}

	public final int getRequestStatus() {
		return requestStatus;
	}

	public final String getDescription() {
		return description;
	}
}
