/*
 * Draws one atlas part stretched over the whole screen as a four-vertex triangle strip. The
 * constructor turns the part's pixel bounds into texture coordinates once. updateScreenRect builds
 * the screen corners from the shared screen size, so it has to run again whenever that size
 * changes.
 */
package com.calreza.HappyPooRace.android;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One part of a texture drawn over the whole screen.
 */
public class FullScreenQuad {

	int texture;
	private final FloatBuffer vertexBuffer = DrawBuffer.floatBuffer(8);
	private final FloatBuffer textureBuffer = DrawBuffer.floatBuffer(8);

	FullScreenQuad(int texture, CGRect part) {
		this.texture = texture;
		float left = part.origin.x / GameShared.ATLAS_SIZE;
		float right = (part.origin.x + part.size.width) / GameShared.ATLAS_SIZE;
		float top = part.origin.y / GameShared.ATLAS_SIZE;
		float bottom = (part.origin.y + part.size.height) / GameShared.ATLAS_SIZE;
		// Pixel rows count from the top while screen y counts up, so the part's lowest row
		// (origin.y + height) is paired with screen y 0; the order matches the corners in
		// updateScreenRect.
		textureBuffer.put(new float[] { left, bottom, right, bottom, left, top, right, top }).position(0);
		updateScreenRect();
	}

	void updateScreenRect() {
		// Reads the shared game data, which must already exist; until the dimensions are set its
		// screen figures are 0.
		float w = GameController.getInstance().gameData.screenMaxX;
		float h = GameController.getInstance().gameData.screenMaxY;
		vertexBuffer.put(new float[] { 0, 0, w, 0, 0, h, w, h }).position(0);
	}

	void render(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
