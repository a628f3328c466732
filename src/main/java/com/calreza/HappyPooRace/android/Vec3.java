/*
 * Holds three float components; the second constructor copies them from another vector.
 */
package com.calreza.HappyPooRace.android;

public class Vec3 {
	float x;
	float y;
	float z;

	Vec3() {
	}

	Vec3(Vec3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}
}
