// Stand-in for the location client's request (not served): how often and how exactly to locate.
package com.google.android.gms.location;

/**
 * Setters skip the library's checks, which reject negative intervals and unknown priorities.
 */
public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long mInterval = 60 * 60 * 1000;
	private long mFastestInterval = mInterval;
	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}

	public int getPriority() {
		return mPriority;
	}
}
