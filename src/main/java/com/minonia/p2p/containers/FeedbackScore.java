/*
 * Keeps a score and a crash flag as strings in the inherited NpValues map, both starting at 0, and
 * adds to the score in place.
 */
package com.minonia.p2p.containers;

/****
 * Defines a score for the client.
 */
public class FeedbackScore extends NpValues {
	
	int score = 0;
	boolean crashed = false;
	
	public FeedbackScore() {
		this.putInt("score", score);
		this.putBoolean("isAppCrashed", crashed);
	}
		
	/**
	 * putBoolean stores 1 or 0, so any value other than 0 counts as crashed, including the -1 that
	 * getInt returns for an unparsable entry.
	 */
	public final boolean isAppCrashed() { 
		return this.getInt("isAppCrashed") == 0 ? false : true;
	}
	
	public final void addScore(int aScore) { 
		int lVal = getInt("score");
		lVal = lVal + aScore;		
		this.putInt("score", lVal);
		
	}

	@Override
	public String toString() {
		
		return super.toString();
	}
}
