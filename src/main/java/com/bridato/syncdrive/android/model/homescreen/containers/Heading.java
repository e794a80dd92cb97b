/*
 * Section header item for one TimeInterval. Its key and its text are both the interval's toString,
 * and Interval returns one at position zero of each section.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

public class Heading extends Base {

	private final TimeInterval interval;

	public Heading(TimeInterval interval) {
		super(ContainerType.interval);
		this.interval = interval;
	}
	@Override
	public final String getKey() {
		return interval.toString();
	}
	public final TimeInterval getInterval() {
		return interval;
	}
	 @Override
	    public String toString() {
	    	return interval.toString();
	    }
}
