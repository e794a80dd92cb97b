package com.minonia.p2p.containers;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.helpers.JSONHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one progress report: a status value, optional item categories, a current class name
 * and an eta. It converts between the string constants, the Status$Statuses enum and JSON.
 * stringToStatus and statusToString pair the seven constants with enum values, and stringToStatus
 * rejects any other string with P2PException. The JSON carries status, currentclass and eta, plus
 * a categories payload only when the status is progress; fromJson reads it back with the same
 * rule.
 */
public class Status implements Serializable {
	/**
	 * Wire strings for the status values; stringToStatus matches them case-sensitively, so
	 * "Started" is rejected.
	 */
	public static final String STARTED = "started";
	public final static String PROGRESS = "progress";
	public final static String COMPLETE = "complete";
	public final static String ERROR = "error";
	public final static String CANCELLED = "cancelled";
	public final static String USER_FINISHED = "userFinished";
	public static final String NONE = "none";
	
	/**
	 * JSON keys shared by the asJson variants and fromJson.
	 */
	final static String ETA = "eta";
	final static String CURRENT_CLASS = "currentclass";
	final static String STATUS_KEY = "status";
	final static String PAYLOAD_KEY = "payload";

	Status$Statuses status;
	final String currentClass;
	final long eta;
	ItemCategory[] categories;

	
	/**
	 * Parses aStatus first, so an unknown string throws before any field is set.
	 */
	public Status(String aStatus, ItemCategory[] aCategories, String currentClass, long eta) throws P2PException {
		status = stringToStatus(aStatus);
		categories = aCategories;
		this.currentClass = currentClass;
		this.eta = eta;
	}
	
	/**
	 * Shorthand for a progress report with an empty current class and eta 0.
	 */
	public Status(ItemCategory[] aCategories) throws P2PException {
		this(PROGRESS, aCategories, "", 0);
	}
	
	public Status(String aStatus) throws P2PException {
		this(aStatus, null, "", 0);
	}
	
	/**
	 * Takes the enum directly, so unlike the String constructors it cannot throw P2PException;
	 * categories stay null.
	 */
	public Status(Status$Statuses aStatus) {
		status = aStatus;
		currentClass = "";
		eta = 0;
	}
	
	public long getEta() {
		return eta;
	}
	
	public ItemCategory[] getCategories() {
		return categories;
	}
	
	public Status$Statuses getStatus() {
		return status;
	}
	
	public String getCurrentClass() {
		return currentClass;
	}
	
	/**
	 * A null aStatus makes ERROR.compareTo throw NullPointerException rather than P2PException.
	 */
	public static Status$Statuses stringToStatus(String aStatus) throws P2PException {
		Status$Statuses lStatus;
		if (ERROR.compareTo(aStatus) == 0) {
			lStatus = Status$Statuses.error;
		} else if (STARTED.compareTo(aStatus) == 0) {
			lStatus = Status$Statuses.started;
		} else if (COMPLETE.compareTo(aStatus) == 0) {
			lStatus = Status$Statuses.complete;
		} else if (PROGRESS.compareTo(aStatus) == 0) { 
			lStatus = Status$Statuses.progress;
		} else if (CANCELLED.compareTo(aStatus) == 0) {
			lStatus = Status$Statuses.cancelled;
		} else if (USER_FINISHED.compareTo(aStatus) == 0) {
			lStatus = Status$Statuses.userFinished;
		} else if (NONE.compareTo(aStatus) == 0) {
			lStatus = Status$Statuses.none;
		} else {
			throw new P2PException("Invalid status");
		}

		return lStatus;
	}

	/**
	 * A null argument throws NullPointerException at the switch.
	 */
	public static String statusToString(Status$Statuses aStatus) throws P2PException {
		String lReturn = "";
		switch(aStatus) {
		case error:
			lReturn = ERROR;
			break;
		case none:
			lReturn = NONE;
			break;
		case started:
			lReturn = STARTED;
			break;
		case progress:
			lReturn = PROGRESS;
			break;
		case complete:
			lReturn = COMPLETE;
			break;
		case cancelled:
			lReturn = CANCELLED;
			break;
		case userFinished:
			lReturn = USER_FINISHED;
			break;
		default:
			throw new P2PException("Invalid status");
		}
		return lReturn;
	}

	/**
	 * Produces the same JSON as the static asJson(Status). For progress, getCategories() is passed
	 * to categoriesToJson as it is, even when the constructor was given null.
	 */
	public JSONObject asJson() throws P2PException, JSONException {
		JSONObject lJson = asJson(getStatus());
		lJson.put(CURRENT_CLASS, getCurrentClass());
		lJson.put(ETA, getEta());
		if (getStatus() == Status$Statuses.progress) {
			lJson.put(PAYLOAD_KEY, new JSONHelper().categoriesToJson(getCategories()));
		}
		return lJson;
	}
	
	@Override
	public String toString() {
		String lReturn;
		try {
			lReturn = asJson().toString();
		} catch (Exception e) {
			lReturn = super.toString();
		}
		return lReturn;
	}

	/**
	 * Yields only the status key, e.g. {"status":"complete"}; the other overloads build on this
	 * base.
	 */
	public static JSONObject asJson(Status$Statuses aStatus) throws P2PException, JSONException {
		JSONObject lJson = new JSONObject();
		lJson.put(STATUS_KEY, statusToString(aStatus));
		return lJson;
	}

	/**
	 * Always marks the result as progress with the given categories, but leaves out currentclass
	 * and eta.
	 */
	public static JSONObject asJson(ItemCategory[] aArrayOfCategories) throws P2PException, JSONException {
		JSONObject lJson = asJson(Status$Statuses.progress);

		lJson.put(PAYLOAD_KEY, new JSONHelper().categoriesToJson(aArrayOfCategories));

		return lJson;
	}

	public static JSONObject asJson(Status aStatus) throws P2PException, JSONException {
		JSONObject lJson = asJson(aStatus.getStatus());
		lJson.put(CURRENT_CLASS, aStatus.getCurrentClass());
		lJson.put(ETA, aStatus.getEta());
		if (aStatus.getStatus() == Status$Statuses.progress) {
			lJson.put(PAYLOAD_KEY, new JSONHelper().categoriesToJson(aStatus.getCategories()));
		}
		return lJson;
	}

	/**
	 * Builds a Status from the string first, so an invalid status throws before the other keys are
	 * read. currentclass defaults to "" and eta to 0, e.g. {"status":"complete","eta":5} gives
	 * complete, eta 5 and null categories. For progress, a missing payload array throws
	 * JSONException.
	 */
	public static Status fromJson(JSONObject aJson) throws P2PException, JSONException {
		String lStatus = aJson.getString(STATUS_KEY);
		Status lReturn = new Status(lStatus);

		String lCurrentClass = aJson.has(CURRENT_CLASS) ? aJson.getString(CURRENT_CLASS) : "";
		long lEta = aJson.has(ETA) ? aJson.getLong(ETA) : 0;
		lReturn = new Status(lStatus, null, lCurrentClass, lEta);
		if (lReturn.getStatus() == Status$Statuses.progress) {
			lReturn = new Status(lStatus, new JSONHelper().categoriesFromJson(aJson.getJSONArray(PAYLOAD_KEY)), lCurrentClass, lEta);			
		}		
		
		return lReturn;
	}
}
