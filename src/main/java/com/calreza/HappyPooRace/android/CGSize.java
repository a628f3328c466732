/*
 * Holds a width and a height, the extent of a rectangle.
 */
package com.calreza.HappyPooRace.android;

public class CGSize {
	float width;
	float height;
}
