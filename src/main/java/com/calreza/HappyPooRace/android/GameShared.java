package com.calreza.HappyPooRace.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLUtils;

import com.calreza.HappyPooRace.android.free.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * The data that the controller, the input and the view share: the screen figures in logical
 * units, the texture atlas, the sprite buffer, the font, the sounds and the best time.
 */
public class GameShared {

	static final String PREFS = "HappyPooRace";
	static final String RECORD = "record";

	/** The atlas is square, this many pixels a side. */
	static final float ATLAS_SIZE = 2048;

	/** Sound id n plays SOUNDS[n - 1]. */
	static final int[] SOUNDS = { R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4,
			R.raw.sound5, R.raw.sound6, R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10 };

	Context context;
	float screenFactor = 1;
	float screenMaxX = 0;
	float screenMaxY = 0;
	int mainTexture = 0;
	/** The best time in ms; until a round is won, a time that any finish beats. */
	int record;
	DrawBuffer buffer;
	SimpleNumericBitmapFont font;
	SoundPool sounds;
	int[] soundIds = new int[SOUNDS.length];

	GameShared(Context context) {
		this.context = context;
		record = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(RECORD, Integer.MAX_VALUE);
		buffer = new DrawBuffer();
		// The glyph row lies at pixel rows 1940 to 2004 of the atlas.
		font = new SimpleNumericBitmapFont(16, CGPoint.make(ATLAS_SIZE, ATLAS_SIZE), 1940, 64,
				context.getString(R.string.font_widths));
		sounds = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUNDS.length; i++) {
			soundIds[i] = sounds.load(context, SOUNDS[i], 1);
		}
	}

	/** Loads the atlas and leaves it bound for every draw. */
	void loadTextures(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mainTexture = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mainTexture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.atlas);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	void playSound(int id) {
		sounds.play(soundIds[id - 1], 1, 1, 0, 0, 1);
	}
}
