/*
 * Event carrying one double loss-tolerance value, 0.0 until set; the setter returns this for
 * chaining.
 */
package com.beldavio.android.event;

public class LossToleranceEvent {

	private double mLossTolerance;

	public double getLossTolerance() {
		return mLossTolerance;
	}

	public LossToleranceEvent setLossTolerance(double lossTolerance) {
		mLossTolerance = lossTolerance;
		return this;
	}
}
