/*
 * Drives the game from the GL thread. The constructor builds the shared game data and initialises
 * the controller singleton. The surface callbacks set up GL state and an orthographic projection
 * in game units. Each frame waits until about 32 ms have passed, updates the controller with the
 * elapsed seconds and then renders.
 */
package com.calreza.HappyPooRace.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {

	static long m_gameTimer = 0;
	static int m_timerLoopMS = 32;
	
	GameController controller=null;
	
	public OpenGLRenderer(Context context) {

		this.controller = GameController.getInstance();
		this.controller.gameData = new GameShared(context);		
		this.controller.init();
	}

	
	@Override
	public void onDrawFrame(GL10 gl) {

		long now = SystemClock.uptimeMillis();
					
		// On the first frame the timer is set one loop back, so the first step is exactly 32 ms,
		// or 0.032 s.
		if (m_gameTimer == 0) m_gameTimer = now - m_timerLoopMS;
		
		// if the difference between now and the gametimer is 
		// too small- sleep
		while (m_gameTimer > (now - m_timerLoopMS)) {
			SystemClock.sleep(1);
			now = SystemClock.uptimeMillis();
		}

		// if we lagged, pull it back to equal something.
		if (now - m_gameTimer > 50) {
			// Caps the step at 50 ms: after an 80 ms stall, update receives 0.05 rather than 0.08.
			m_gameTimer = now - 50;
		}

		controller.update((now - m_gameTimer)*0.001f);
		m_gameTimer = now;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		controller.render(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Dimensions must be updated before glOrthof reads screenMaxX and screenMaxY.
		controller.updateDimensions(w, h);

		gl.glOrthof(0, controller.gameData.screenMaxX, 0, controller.gameData.screenMaxY, -1, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// Since we want alpha blending in all textures
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE on the source, colours are expected to be premultiplied by alpha already.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// Textures are loaded here because this callback runs with a live GL context.
		controller.gameData.loadTextures(gl);
	}

}
