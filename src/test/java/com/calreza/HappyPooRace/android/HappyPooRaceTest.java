package com.calreza.HappyPooRace.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import gl.GLStandIn;

/**
 * The game as the launcher starts it, with the GL thread's part played on a 640 by 320 surface:
 * one logical unit a pixel, y flipped. Player 1's square spans x 48 to 272, player 2's x 368 to
 * 592, both pixel rows 38 to 262.
 */
@RunWith(RobolectricTestRunner.class)
public class HappyPooRaceTest {

	private final GL10 gl = GLStandIn.create();
	private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<HappyPooRace> controller;
	private OpenGLRenderer renderer;
	private TestView view;

	@Before
	public void start() {
		// The renderer's game timer is static, so it is reset here to keep time from carrying over
		// between tests.
		OpenGLRenderer.m_gameTimer = 0;
		// The sensor has to exist before setup runs, because onResume looks up the default
		// accelerometer while the activity is being built.
		shadowOf(sensorManager).addSensor(accelerometer);
		controller = Robolectric.buildActivity(HappyPooRace.class).setup();
		// Reads the GLSurfaceView's private renderer field so the tests can call it directly
		// instead of through a GL thread.
		renderer = ReflectionHelpers.getField(controller.get().surface, "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		// With 640 by 320, updateDimensions gives screenFactor 320 / 320 = 1 and screenMaxX 640 *
		// 1 = 640.
		renderer.onSurfaceChanged(gl, 640, 320);
		view = (TestView) GameController.getInstance().view;
	}

	@Test
	public void startLaysTheViewOutOnTheSurfaceAndDrawsFrames() {
		GameShared data = GameController.getInstance().gameData;
		frames(3);
		assertEquals(320, data.screenMaxY, 0);
		assertEquals(640, data.screenMaxX, 0);
		// The two squares are centred at a quarter and at three quarters of the 640-unit width.
		assertEquals(160, view.pooRect.origin.x + view.pooRect.size.width / 2, 1e-3);
		assertEquals(480, view.pooRect2.origin.x + view.pooRect2.size.width / 2, 1e-3);
		assertTrue(data.mainTexture != 0);
		assertEquals(data.mainTexture, view.bg.texture);
		// Three frames add up to 0.096 seconds, which is 0.032 seconds a frame.
		assertEquals(0.096f, view.timer, 1e-4);
	}

	@Test
	public void onlyTheFirstFingerInsideEachSquareScores() {
		countDown();
		touch(MotionEvent.ACTION_DOWN, 60, 150);
		// A 100-unit stroke inside player 1's square adds 100 once a frame has processed it.
		touch(MotionEvent.ACTION_MOVE, 160, 150);
		frames(1);
		assertEquals(100, view.score);
		// The second pointer, id 1, lands where the first finger began, and the action carries
		// pointer index 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 150, 60, 150);
		// Both fingers move 100 units, but only the first one counts, so the score rises to 200
		// rather than 300.
		touch(MotionEvent.ACTION_MOVE, 260, 150, 160, 150);
		frames(1);
		assertEquals(200, view.score);
		touch(MotionEvent.ACTION_UP, 260, 150);
		touch(MotionEvent.ACTION_DOWN, 400, 150);
		touch(MotionEvent.ACTION_MOVE, 500, 150);
		frames(1);
		assertEquals(100, view.score2);
		touch(MotionEvent.ACTION_UP, 500, 150);
		// Pixel row 10 lies outside rows 38 to 262, so this stroke scores for neither player.
		touch(MotionEvent.ACTION_DOWN, 100, 10);
		touch(MotionEvent.ACTION_MOVE, 500, 10);
		frames(1);
		assertEquals(200, view.score);
		assertEquals(100, view.score2);
	}

	@Test
	public void firstTouchCountsDownWithItsSoundsAndNoScore() {
		ShadowSoundPool sounds = shadowOf(GameController.getInstance().gameData.sounds);
		List<String> shown = new ArrayList<>();
		List<Integer> played = new ArrayList<>();
		touch(MotionEvent.ACTION_DOWN, 60, 150);
		// Runs at least once and stops on the first frame after the intro ends, swinging the
		// finger between the square's edges each time.
		for (int i = 0; i == 0 || view.introTimer; i++) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, i % 2 == 0 ? 260 : 60, 150);
			String now = view.introTimer ? view.introTimeString : "go";
			// Adds a label only when it differs from the last one, so each countdown step appears
			// once.
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
				shown.add(now);
			}
			for (int id = 1; id <= GameShared.SOUNDS.length; id++) {
				if (sounds.wasResourcePlayed(GameShared.SOUNDS[id - 1])) {
					played.add(id);
				}
			}
			sounds.clearPlayed();
		}
		assertEquals(Arrays.asList("3", "2", "1", "go"), shown);
		assertEquals(Arrays.asList(7, 5, 7, 9), played);
		// Strokes made during the countdown add no score.
		assertEquals(0, view.score);
	}

	@Test
	public void rubbingRaisesTheScoreWhichDrainsWhileTheClockRuns() {
		countDown();
		touch(MotionEvent.ACTION_DOWN, 60, 150);
		// Thirty frames of 200-unit strokes.
		rub(60, 30);
		int rubbed = view.score;
		assertTrue(rubbed > 5000);
		assertEquals(2, view.face);
		ShadowSoundPool sounds = shadowOf(GameController.getInstance().gameData.sounds);
		assertTrue(sounds.wasResourcePlayed(GameShared.SOUNDS[0]) || sounds.wasResourcePlayed(GameShared.SOUNDS[1]));
		touch(MotionEvent.ACTION_UP, 60, 150);
		frames(31);
		// After 31 idle frames the score has drained by between 5 and 15 percent.
		assertTrue(view.score < rubbed * 0.95 && view.score > rubbed * 0.85);
		assertEquals("0:02", view.timeString);
	}

	@Test
	public void firstPastTheGoalWinsAndTheBestTimeIsKept() {
		countDown();
		// Sixty idle frames make this win slower than the next one, so the next one must break the
		// record.
		frames(60);
		win(60);
		assertEquals(1, view.winner);
		// With no saved record the stored value starts at Integer.MAX_VALUE, so this first finish
		// breaks it.
		assertTrue(view.brokeRecord);
		int slow = GameController.getInstance().gameData.record;
		// Minutes, seconds and milliseconds taken from the ms record; for example 65432 gives
		// 1:05.432.
		assertEquals(String.format("%d:%02d.%03d", slow / 60000, slow / 1000 % 60, slow % 1000), view.finalTimeString);

		newRound();
		win(60);
		int best = GameController.getInstance().gameData.record;
		assertTrue(view.brokeRecord && best < slow);
		String bestString = view.recordTimeString;
		assertEquals("=" + view.finalTimeString, bestString);

		newRound();
		// The extra 60 frames make this third round slower, so the record has to stay as it was.
		frames(60);
		win(60);
		assertFalse(view.brokeRecord);
		assertEquals(best, GameController.getInstance().gameData.record);
		assertEquals(bestString, view.recordTimeString);
		// Player 1 has won all three rounds.
		assertEquals(3, view.wins);

		// Building another activity must still leave the saved best time readable.
		Robolectric.buildActivity(HappyPooRace.class).setup();
		assertEquals(best, GameController.getInstance().gameData.record);
	}

	@Test
	public void aTouchAfterTheGraceTimeStartsANewRoundKeepingTheWinner() {
		countDown();
		win(60);
		// A touch made right after the win leaves the round finished.
		touch(MotionEvent.ACTION_DOWN, 60, 150);
		frames(1);
		touch(MotionEvent.ACTION_UP, 60, 150);
		assertTrue(view.finished);
		newRound();
		assertFalse(view.finished);
		assertTrue(view.introTimer);
		assertEquals(0, view.score);
		assertEquals(1, view.winner);
		assertEquals(1, view.wins);
		// Seventy frames get past the countdown before player 2 rubs from x 380, inside that
		// player's square (368 to 592).
		frames(70);
		win(380);
		assertEquals(2, view.winner);
		assertEquals(1, view.wins);
	}

	@Test
	public void aShakeReachesTheViewOnceUntilTheReadingsCalm() {
		int[] shakes = { 0 };
		// Swaps in a view that counts shake calls; input is handed to whichever view the
		// controller holds at update time.
		GameController.getInstance().view = new TestView() {
			@Override
			public void shake() {
				shakes[0]++;
			}
		};
		// The readings swing from calm to a jolt of 10 on x and y twice, yet the view sees a
		// single shake.
		accelerate(0, 10, 0, 10);
		// Shakes only reach the view when a frame processes the input.
		frames(1);
		assertEquals(1, shakes[0]);
		// After a calm reading, a fresh jolt counts as a new shake.
		accelerate(0, 0, 10);
		frames(1);
		assertEquals(2, shakes[0]);
	}

	@Test
	public void backLeavesAndPauseDropsTheSensorListener() {
		HappyPooRace activity = controller.get();
		// setup resumed the activity, and resuming registered the listener.
		assertTrue(shadowOf(sensorManager).hasListener(activity));
		controller.pause();
		assertFalse(shadowOf(sensorManager).hasListener(activity));
		controller.resume();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back from the start prompts ends with the activity finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressBarAndRainbowFollowTheirFractions() {
		DrawBuffer buffer = GameController.getInstance().gameData.buffer;
		// Crop 1 by 1 draws the whole bar, so its rightmost x minus the box's left edge is the
		// full drawn width.
		buffer.drawCroppedPartAtPoint(view.progressRect.origin, view.progressRect.size, view.progressBar,
				CGPoint.make(1, 1), 0.5f);
		float left = view.progressRect.origin.x - view.progressRect.size.width / 2;
		float full = maxX(buffer) - left;
		// 10000 * 0.00005 = 0.5, so half the width is drawn.
		buffer.drawCroppedPartAtPoint(view.progressRect.origin, view.progressRect.size, view.progressBar,
				CGPoint.make(10000 * 0.00005f, 1), 0.5f);
		assertEquals(full / 2, maxX(buffer) - left, 1e-3);

		CGPoint centre = CGPoint.make(320, 0);
		// The sweep runs from 3.14 toward 0 radians around x 320. At 10% the rightmost corner is
		// on the inner edge near 320 + 50·cos(2.83) ≈ 272. At 90% it is on the outer edge near 320
		// + 320·cos(0.31) ≈ 624, more than 300 further right.
		buffer.drawDonutSegment(centre, view.chocolateRainbow, 50, 320, 3.14, 0.0, 0.1f);
		float early = maxX(buffer);
		buffer.drawDonutSegment(centre, view.chocolateRainbow, 50, 320, 3.14, 0.0, 0.9f);
		assertTrue(maxX(buffer) > early + 300);
	}

	/** The rightmost vertex queued; empties the queue. */
	private static float maxX(DrawBuffer buffer) {
		float max = -Float.MAX_VALUE;
		// Each quad holds 6 vertices of 2 floats, so there are quads * 12 entries with x at the
		// even indices.
		for (int i = 0; i < buffer.quads * 12; i += 2) {
			max = Math.max(max, buffer.vertices[i]);
		}
		// Emptying the queue means the next draw is measured on its own.
		buffer.quads = 0;
		return max;
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl);
		}
	}

	/** One MotionEvent with a pointer at each pixel pair given, ids from 0. */
	private void touch(int action, float... xy) {
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of the coordinate pairs, so the first pair is always
			// finger id 0.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void countDown() {
		touch(MotionEvent.ACTION_DOWN, 60, 150);
		// Seventy frames run past the whole countdown before the finger lifts.
		frames(70);
		touch(MotionEvent.ACTION_UP, 60, 150);
	}

	/** The finger already down at left rubs 200 units across its square each frame until a finish. */
	private void rub(float left, int frames) {
		// Alternates the finger between left + 200 and left, one frame per stroke, and stops early
		// once the round finishes.
		for (int i = 0; i < frames && !view.finished; i++) {
			touch(MotionEvent.ACTION_MOVE, i % 2 == 0 ? left + 200 : left, 150);
			frames(1);
		}
	}

	/** A finger rubs the square from pixel left (60: player 1, 380: player 2) until the round ends. */
	private void win(float left) {
		touch(MotionEvent.ACTION_DOWN, left, 150);
		rub(left, 300);
		touch(MotionEvent.ACTION_UP, left, 150);
	}

	private void newRound() {
		// Waits 100 frames before the tap that starts the next round.
		frames(100);
		touch(MotionEvent.ACTION_DOWN, 60, 150);
		frames(1);
		touch(MotionEvent.ACTION_UP, 60, 150);
	}

	private void accelerate(float... readings) {
		for (float jolt : readings) {
			// Each value is sent as both x and y, with z fixed at 9.8 and the same timestamp every
			// time.
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { jolt, jolt, 9.8f }).setTimestamp(1).build());
		}
	}
}
