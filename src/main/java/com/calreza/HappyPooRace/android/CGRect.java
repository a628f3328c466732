/*
 * Stores a lower-left origin and a size, and tests whether a point lies inside, counting the left
 * and bottom edges but not the right and top.
 */
package com.calreza.HappyPooRace.android;

/**
 * A rectangle whose origin is its lower-left corner.
 */
public class CGRect {
	CGPoint origin = new CGPoint();
	CGSize size = new CGSize();

	static CGRect make(float x, float y, float width, float height) {
		CGRect rect = new CGRect();
		rect.set(x, y, width, height);
		return rect;
	}

	void set(float x, float y, float width, float height) {
		origin.set(x, y);
		size.width = width;
		size.height = height;
	}

	/**
	 * Example: origin (0, 0) with size 10 by 10 holds (0, 0) but not (10, 5).
	 */
	boolean containsPoint(CGPoint point) {
		return point.x >= origin.x && point.x < origin.x + size.width
				&& point.y >= origin.y && point.y < origin.y + size.height;
	}
}
