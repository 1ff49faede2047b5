/*
 * Empty MeasureCallback: every method does nothing, except shouldCancel, which always returns
 * true.
 */
package com.norrilor.scale.callback;

public class SimpleMeasure implements MeasureCallback {
	@Override
	public void measuring(float weight, int precision, int unit) {

	}

	@Override
	public void measureGotten(String json) {

	}

	@Override
	public void measureCancel() {

	}

	@Override
	public void measureStart() {

	}

	@Override
	public boolean shouldCancel() {
		return true;
	}
}
