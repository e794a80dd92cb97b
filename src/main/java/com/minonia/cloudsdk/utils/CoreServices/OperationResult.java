/*
 * Carries an operation's outcome as a numeric result code, an optional data object and optional
 * named extras, and can be written to and rebuilt from an Android Parcel. writeToParcel writes the
 * code, the data, the extras count and then each key/value pair, and readFromParcel reads them
 * back in that same order, so both methods must change together.
 */
package com.minonia.cloudsdk.utils.CoreServices;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class OperationResult implements Parcelable {
	private int fCode;
	private Object fData;
	private Map<String,Object> fExtras;

	/**
	 * Operation result codes.
	 */
	public final static int RESULT_SUCCEEDED = 0;
	public final static int RESULT_NOT_COMPLETED = 1;
	public final static int RESULT_CANCELLED = 2;
	public final static int RESULT_FAILED = 3;
	public final static int RESULT_TOO_MANY_DEVICE = 4;
	public final static int RESULT_SERVER_OVER_QUOTA = 5;
	public final static int RESULT_CANCELLED_WIFI_ONLY = 6;
	public final static int RESULT_TOKEN_EXPIRED = 7;
	public final static int RESULT_LOW_BATTERY = 8;
	public final static int RESULT_INVALID_URL = 9;
	public final static int RESULT_ROAMING_NOT_ALLOWED = 10;

	public OperationResult(){
	}

	public OperationResult(int code) {
		setCode(code);
	}

	/**
	 * Android looks up this static field by the name CREATOR when unparcelling.
	 */
	public final static Parcelable.Creator<OperationResult> CREATOR = new OperationResultCreator();

	public int describeContents() {
		return 0;
	}

	/**
	 * A null extras map is written as count 0, so an empty map and no map both read back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeInt(fCode);
			dest.writeValue(fData);
			if (fExtras != null) {
				dest.writeInt(fExtras.size());
				for (String key : fExtras.keySet()) {
					dest.writeString(key);
					dest.writeValue(fExtras.get(key));
				}
			}
			else {
				dest.writeInt(0);
			}
		}
		catch (Exception e) {

		}
	}

	public void readFromParcel(Parcel in) {
		try {	
			fCode = in.readInt();
			// A null class loader makes readValue use the default loader.
			fData = in.readValue(null);
			int size = in.readInt();
			// Reset before reading, so a reused object never keeps extras from an earlier parcel.
			fExtras = null;
			if (size > 0) {
				fExtras = new HashMap<String,Object>();
				for (int i = 0; i < size; i++) {
					fExtras.put(in.readString(), in.readValue(null));
				}
			}
		}
		catch (Exception e) {
		}
	}

	public void setCode(int fCode) {
		this.fCode = fCode;
	}

	public int getCode() {
		return fCode;
	}

	public void setData(Object fData) {
		this.fData = fData;
	}

	public Object getData() {
		return fData;
	}

	public void setExtras(Map<String, Object> fExtras) {
		this.fExtras = fExtras;
	}

	public Map<String,Object> getExtras() {
		return fExtras;
	}
}
