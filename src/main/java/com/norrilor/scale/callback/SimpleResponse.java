/*
 * Implements every ResponseCallback method with an empty body, so a subclass can override only the
 * responses it handles; none of the methods stores or returns anything.
 */
package com.norrilor.scale.callback;

public class SimpleResponse implements ResponseCallback {
	@Override
	public void respondTimeInquiry(int timestamp) {

	}

	@Override
	public void respondUser(int tempId, int accuracyHeight, int age, int gender) {

	}

	@Override
	public void respondUserProfile(boolean success, int uId) {

	}

	@Override
	public void respondHistory(int state, long count) {

	}

	@Override
	public void respondDelete(int userId) {

	}

	@Override
	public void respondCurrUserId(int userId) {

	}

	@Override
	public void respond(byte commandId, boolean success) {

	}
}
