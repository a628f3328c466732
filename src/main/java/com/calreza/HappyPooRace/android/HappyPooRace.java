/*
 * Hosts the game as an Android activity. It creates a GL surface whose renderer drives the game,
 * passes touches and accelerometer readings to the shared controller's input system, and offers
 * the back and menu keys to the current view. When the view declines a key, the default handling
 * takes over. Pausing stops both the surface and the sensor listener, and resuming restarts them.
 */
package com.calreza.HappyPooRace.android;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The launcher activity: a full-screen GL surface drawn by OpenGLRenderer, with touches, the
 * accelerometer and the keys handed to the game.
 */
public class HappyPooRace extends Activity implements SensorEventListener {

	GLSurfaceView surface;
	SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surface = new GLSurfaceView(this);
		surface.setRenderer(new OpenGLRenderer(this));
		setContentView(surface);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		surface.onResume();
		// Registered here and unregistered in onPause, so readings only arrive while the activity
		// is in front.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		surface.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return GameController.getInstance().input.touchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A view that returns true consumes the key; otherwise the default back handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && GameController.getInstance().view.goBack()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU && GameController.getInstance().view.getMenu()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		GameController.getInstance().input.onSensorChanged(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** A round was won: saves the best time where GameShared reads it. */
	public void turdPolished() {
		// Writes the record now held in gameData, so the caller must have stored the new time
		// there first; commit writes synchronously.
		getSharedPreferences(GameShared.PREFS, MODE_PRIVATE).edit()
				.putInt(GameShared.RECORD, GameController.getInstance().gameData.record).commit();
	}
}
