package com.calreza.HappyPooRace.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import gl.GLStandIn;

/**
 * The start: builds the launcher activity under Robolectric, the game's host here, then plays the
 * GL thread's part (surface created, surface changed, frames) and the players' part from a touch
 * file, one step a line:
 *   frames N               run N frames (32 ms each)
 *   down F X Y             finger F (1 or 2) down at pixel (X, Y)
 *   move F X Y [X Y ...]   finger F moved to each pixel in turn
 *   up F                   finger F up
 *   shake                  accelerometer readings of a shake
 *   back                   the back key
 * After each step it prints what the screen shows and the sounds started.
 * Usage: Start TOUCH_FILE [WIDTHxHEIGHT]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private final Map<Integer, float[]> fingers = new TreeMap<>();
	private HappyPooRace activity;

	public static void main(String[] args) {
		System.setProperty("start.touches", args[0]);
		System.setProperty("start.size", args.length > 1 ? args[1] : "800x480");
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The GL thread that the GLSurfaceView starts never ends by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		activity = Robolectric.buildActivity(HappyPooRace.class).setup().get();

		GL10 gl = GLStandIn.create();
		OpenGLRenderer renderer = ReflectionHelpers.getField(activity.surface, "mRenderer");
		String[] size = System.getProperty("start.size").split("x");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		System.out.println("surface " + size[0] + "x" + size[1] + " | " + screen());

		for (String line : Files.readAllLines(Paths.get(System.getProperty("start.touches")))) {
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#")) {
				continue;
			}
			switch (word[0]) {
			case "frames":
				for (int i = Integer.parseInt(word[1]); i > 0; i--) {
					renderer.onDrawFrame(gl);
				}
				break;
			case "down":
				fingers.put(finger(word), new float[] { Float.parseFloat(word[2]), Float.parseFloat(word[3]) });
				touch(fingers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, finger(word));
				break;
			case "move":
				for (int i = 2; i + 1 < word.length; i += 2) {
					fingers.put(finger(word), new float[] { Float.parseFloat(word[i]), Float.parseFloat(word[i + 1]) });
					touch(MotionEvent.ACTION_MOVE, finger(word));
				}
				break;
			case "up":
				touch(fingers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, finger(word));
				fingers.remove(finger(word));
				break;
			case "shake":
				for (float jolt : new float[] { 0, 10, 0, 0 }) {
					sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
							.setValues(new float[] { jolt, jolt, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
				}
				break;
			case "back":
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
			}
			System.out.println((word[0].equals("move") ? "move " + word[1] + " x" + (word.length - 2) / 2 : line.trim())
					+ " | " + screen());
		}
		System.out.println("best time saved: " + activity.getSharedPreferences(GameShared.PREFS, Context.MODE_PRIVATE)
				.getInt(GameShared.RECORD, -1) + " ms");
	}

	/** The pointer id of the step's finger: finger 1 is pointer 0. */
	private static int finger(String[] word) {
		return Integer.parseInt(word[1]) - 1;
	}

	/** Sends the fingers down now as one MotionEvent; a pointer action names the given finger. */
	private void touch(int action, int finger) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.size()];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.size()];
		int i = 0;
		for (Map.Entry<Integer, float[]> entry : fingers.entrySet()) {
			if (entry.getKey() == finger && action != MotionEvent.ACTION_MOVE) {
				action |= i << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			}
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = entry.getKey();
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = entry.getValue()[0];
			coords[i].y = entry.getValue()[1];
			i++;
		}
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers.size(), properties, coords,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** What the screen shows now, and the sounds started since the last look. */
	private String screen() {
		TestView view = (TestView) GameController.getInstance().view;
		StringBuilder s = new StringBuilder(!view.started ? "start prompts" : view.introTimer ? view.introTimeString
				: view.goTime > 0 ? "go" : "race");
		if (view.started && !view.introTimer && !view.finished) {
			s.append(" | clock ").append(view.timeString);
		}
		s.append(String.format(" | scores %d %d | faces %d %d", view.score, view.score2, view.face, view.face2));
		if (view.finished) {
			s.append(String.format(" | winner %d wins %d time %s %s", view.winner, view.wins, view.finalTimeString,
					view.brokeRecord ? "new record" : "best " + view.recordTimeString));
		}
		if (activity.isFinishing()) {
			s.append(" | activity finishing");
		}
		s.append(" | sounds");
		ShadowSoundPool sounds = shadowOf(GameController.getInstance().gameData.sounds);
		for (int id = 1; id <= GameShared.SOUNDS.length; id++) {
			if (sounds.wasResourcePlayed(GameShared.SOUNDS[id - 1])) {
				s.append(' ').append(id);
			}
		}
		sounds.clearPlayed();
		return s.toString();
	}
}
