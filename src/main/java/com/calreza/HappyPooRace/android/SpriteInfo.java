/*
 * Holds one sprite's layout rectangles and points, all created empty so none start out null.
 */
package com.calreza.HappyPooRace.android;

public class SpriteInfo {
	CGRect dimensions;
	CGPoint offset;
	CGPoint sourceSize;
	CGRect sourceColorRect;

	public SpriteInfo() {
		this.dimensions = new CGRect();
		this.offset = new CGPoint();
		this.sourceSize = new CGPoint();
		this.sourceColorRect = new CGRect();
	}
	
}
