package com.calreza.HappyPooRace.android;

/**
 * One tracked finger, in game coordinates. Setting an action marks it dirty until the view has
 * handled it.
 */
public class CachedTouchEvent {
	CGPoint location = new CGPoint();
	int pointerID;
	float distance;
	boolean dirty;
	private int action;

	void setAction(int action) {
		this.action = action;
		dirty = true;
	}

	int getAction() {
		return action;
	}
}
