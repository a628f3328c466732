/*
 * Holds position, movement, timing and visibility fields for one element; the constructor
 * allocates every point and rectangle so callers can set their coordinates without null checks.
 */
package com.calreza.HappyPooRace.android;

public class StaticDetails {
    CGPoint startPosition;
    CGPoint currentStartPosition;
    CGPoint moveVector;
    CGRect screenRect;
    CGRect textureRect;
    CGPoint refOrigin;
    CGPoint currentOffset; 
    float moveDuration;
    float moveTime;
    float pauseDuration;
    boolean animating;
    boolean visible;
    int endAction;
	StaticDetails() {
		startPosition = new CGPoint();
		currentStartPosition = new CGPoint();
		moveVector = new CGPoint();
		screenRect = new CGRect();
		textureRect = new CGRect();
		refOrigin = new CGPoint();
		currentOffset = new CGPoint();
	}
}
