package com.calreza.HappyPooRace.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the game data, the input and the current view, and runs the view on the GL thread.
 */
public class GameController {

	/** The game works in logical units with the screen this many units high. */
	static final float SCREEN_HEIGHT = 320;

	private static GameController instance = null;

	GameShared gameData = null;
	InputSystem input = null;
	IView view = null;

	static synchronized GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}

	void init() {
		input = new InputSystem();
		view = new TestView();
	}

	void update(float seconds) {
		input.processEvents(view);
		view.update(seconds);
	}

	void render(GL10 gl) {
		view.render(gl);
	}

	void updateDimensions(int w, int h) {
		gameData.screenMaxY = SCREEN_HEIGHT;
		gameData.screenFactor = SCREEN_HEIGHT / h;
		gameData.screenMaxX = w * gameData.screenFactor;
		view.updateDimensions();
	}
}
