/*
 * Defines what a game screen must offer: per-frame update and render, layout on resize, and
 * reactions to shakes, keys and touches.
 */
package com.calreza.HappyPooRace.android;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public interface IView {
	void resetView();
	void update(float interval);
	void render(GL10 gl);
	void updateDimensions();
	void shake();
	boolean goBack();
	boolean getMenu();
	void noLongerActive();
	boolean touchEvent(CachedTouchEvent e);
	void touchPositions(List<CachedTouchEvent> list);
}
