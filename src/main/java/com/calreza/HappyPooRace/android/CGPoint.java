package com.calreza.HappyPooRace.android;

/**
 * A point in the game's logical units, y up.
 */
public class CGPoint {
	float x;
	float y;

	static CGPoint make(float x, float y) {
		CGPoint point = new CGPoint();
		point.set(x, y);
		return point;
	}

	void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	void set(CGPoint point) {
		set(point.x, point.y);
	}
}
