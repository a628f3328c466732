package com.calreza.HappyPooRace.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Queues textured quads from the atlas, each vertex with the colour bytes set at the time, and
 * draws them all with one call. Atlas parts are given in pixels, rows counted from the top.
 */
public class DrawBuffer {

	private static final int MAX_QUADS = 256;
	private static final int DONUT_SEGMENTS = 32;
	/** The corners of a quad, in order around it, as two triangles. */
	private static final int[] TRIANGLES = { 0, 1, 2, 2, 3, 0 };

	/** Red, green, blue and alpha of the vertices queued from now on; -1 is 255. */
	byte color0 = -1;
	byte color1 = -1;
	byte color2 = -1;
	byte color3 = -1;

	int quads = 0;
	float[] vertices = new float[MAX_QUADS * 12];
	float[] texCoords = new float[MAX_QUADS * 12];
	byte[] colors = new byte[MAX_QUADS * 24];

	private final FloatBuffer vertexBuffer = floatBuffer(MAX_QUADS * 12);
	private final FloatBuffer textureBuffer = floatBuffer(MAX_QUADS * 12);
	private final ByteBuffer colorBuffer = ByteBuffer.allocateDirect(MAX_QUADS * 24);

	static FloatBuffer floatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** The part at (x, y), w by h, drawn w*scale by h*scale and centred on the point. */
	void drawPartAtPoint(CGPoint point, float x, float y, float w, float h, float scale) {
		float halfWidth = w * scale * 0.5f;
		float halfHeight = h * scale * 0.5f;
		rect(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth, point.y + halfHeight,
				x, y + h, x + w, y);
	}

	/**
	 * The sprite's part cut to crop.x of its width and crop.y of its height, kept at its left and
	 * bottom edges, which lie at the left and bottom of size centred on the point.
	 */
	void drawCroppedPartAtPoint(CGPoint point, CGSize size, SpriteInfo sprite, CGPoint crop, float scale) {
		CGRect part = sprite.dimensions;
		float w = part.size.width * crop.x;
		float h = part.size.height * crop.y;
		float left = point.x - size.width * 0.5f;
		float bottom = point.y - size.height * 0.5f;
		float texBottom = part.origin.y + part.size.height;
		rect(left, bottom, left + w * scale, bottom + h * scale,
				part.origin.x, texBottom, part.origin.x + w, texBottom - h);
	}

	/**
	 * A ring between the radii around the centre, from startAngle toward endAngle as far as
	 * fraction of the way, with the sprite's part stretched from the inner edge (its bottom) to
	 * the outer edge (its top).
	 */
	void drawDonutSegment(CGPoint centre, SpriteInfo sprite, int innerRadius, int outerRadius,
			double startAngle, double endAngle, float fraction) {
		CGRect part = sprite.dimensions;
		float texLeft = part.origin.x;
		float texRight = part.origin.x + part.size.width;
		float texTop = part.origin.y;
		float texBottom = part.origin.y + part.size.height;
		double sweep = (endAngle - startAngle) * fraction;
		for (int i = 0; i < DONUT_SEGMENTS; i++) {
			double a0 = startAngle + sweep * i / DONUT_SEGMENTS;
			double a1 = startAngle + sweep * (i + 1) / DONUT_SEGMENTS;
			float cos0 = (float) Math.cos(a0), sin0 = (float) Math.sin(a0);
			float cos1 = (float) Math.cos(a1), sin1 = (float) Math.sin(a1);
			quad(centre.x + cos0 * innerRadius, centre.y + sin0 * innerRadius, texLeft, texBottom,
					centre.x + cos0 * outerRadius, centre.y + sin0 * outerRadius, texLeft, texTop,
					centre.x + cos1 * outerRadius, centre.y + sin1 * outerRadius, texRight, texTop,
					centre.x + cos1 * innerRadius, centre.y + sin1 * innerRadius, texRight, texBottom);
		}
	}

	/** Draws all that is queued and empties the queue; the colour array is left off. */
	void flushDrawBuffer(GL10 gl) {
		if (quads == 0) {
			return;
		}
		vertexBuffer.position(0);
		vertexBuffer.put(vertices, 0, quads * 12).position(0);
		textureBuffer.position(0);
		textureBuffer.put(texCoords, 0, quads * 12).position(0);
		colorBuffer.position(0);
		colorBuffer.put(colors, 0, quads * 24).position(0);

		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quads * 6);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		quads = 0;
	}

	private void rect(float left, float bottom, float right, float top,
			float texLeft, float texBottom, float texRight, float texTop) {
		quad(left, bottom, texLeft, texBottom, right, bottom, texRight, texBottom,
				right, top, texRight, texTop, left, top, texLeft, texTop);
	}

	/** Queues a quad from x, y, u, v of its four corners in order around it; a full queue drops it. */
	private void quad(float... corners) {
		if (quads == MAX_QUADS) {
			return;
		}
		int n = quads * 6;
		for (int corner : TRIANGLES) {
			vertices[n * 2] = corners[corner * 4];
			vertices[n * 2 + 1] = corners[corner * 4 + 1];
			texCoords[n * 2] = corners[corner * 4 + 2] / GameShared.ATLAS_SIZE;
			texCoords[n * 2 + 1] = corners[corner * 4 + 3] / GameShared.ATLAS_SIZE;
			colors[n * 4] = color0;
			colors[n * 4 + 1] = color1;
			colors[n * 4 + 2] = color2;
			colors[n * 4 + 3] = color3;
			n++;
		}
		quads++;
	}
}
