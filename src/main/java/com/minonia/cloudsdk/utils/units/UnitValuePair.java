/*
 * Pairs a value with a ByteUnit and formats it for display. Flags set after construction and read
 * only by toString() can round to whole numbers or hide byte and kilobyte amounts.
 */
package com.minonia.cloudsdk.utils.units;

import java.text.DecimalFormat;

public class UnitValuePair {
	private final double mValue;
	ByteUnit mUnit;
	private boolean mForceNoDecimals = false;
	private boolean mForceNoBytes = false;

	public UnitValuePair(ByteUnit unit, double value) {
		mUnit = unit;
		mValue = value;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return mValue;
	}

	/**
	 * Mark that bytes and kb shall not be visualized. Attention, the unit will not be changed
	 */
	public void setForceNoBytesOrKBytes(boolean forceNoBytesOrKBytes) {
		this.mForceNoBytes = forceNoBytesOrKBytes;
	}

	/**
	 * @param forceNoDecimals set to true to ensure no decimals are displayed
	 */
	public void setForceNoDecimals(boolean forceNoDecimals) {
		this.mForceNoDecimals = forceNoDecimals;
	}

	public ByteUnit getUnit() {
		return mUnit;
	}

	public double getByte() {
		// Scales by the unit's conversion factor, so the result depends on ByteUnit.
		return mUnit.getConversionUnit() * mValue;
	}

	@Override
	public String toString() {
		double value = mValue;
		String abrv = mUnit.getAbbrv();
		// The value becomes zero with the megabyte abbreviation, but mUnit stays unchanged.
		if (mForceNoBytes && (mUnit.equals(ByteUnit.KILO_BYTES) || mUnit.equals(ByteUnit.BYTES))) {
			value = 0.0;
			abrv = ByteUnit.MEGA_BYTES.getAbbrv();
		}

		DecimalFormat df;
		if (mForceNoDecimals) {
			df = new DecimalFormat();
			value = Math.round(value);
		}
		else if (mUnit.equals(ByteUnit.KILO_BYTES) || mUnit.equals(ByteUnit.BYTES)) {
			df = new DecimalFormat();
		}
		else {
			// For example, 2.36 becomes 2.4.
			df = new DecimalFormat("#0.0");
		}
		return df.format(value) + " " + abrv;
	}

	public String toString(boolean integer) {
		if (!integer) {
			return toString();
		}
		DecimalFormat df;
		if (mUnit.equals(ByteUnit.KILO_BYTES) || mUnit.equals(ByteUnit.BYTES)) {
			df = new DecimalFormat();
		}
		else {
			df = new DecimalFormat("#0");
		}
		// Math.round yields a long, so both patterns print a whole number, and neither force flag
		// applies here.
		return df.format(Math.round(getValue())) + " " + mUnit.getAbbrv();
	}
}
