/*
 * Rebuilds an OperationResult from a Parcel by creating an empty instance and letting
 * readFromParcel fill it.
 */
package com.minonia.cloudsdk.utils.CoreServices;

import android.os.Parcel;

final class OperationResultCreator implements android.os.Parcelable.Creator<OperationResult> {
	public final OperationResult createFromParcel(Parcel in) {
		OperationResult result = new OperationResult();
		result.readFromParcel(in);
		return result;
	}

	public final OperationResult[] newArray(int size) {
		return new OperationResult[size];
	}
}
