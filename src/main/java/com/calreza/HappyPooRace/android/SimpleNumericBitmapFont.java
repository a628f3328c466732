/*
 * Draws short strings of digits and a few symbols from one horizontal band of a texture atlas
 * using OpenGL ES 1 vertex arrays. The constructor builds a char-to-glyph lookup, reads per-glyph
 * widths and texture spans from a space-separated string, and preallocates arrays and direct
 * buffers for bufferSize characters. drawString lays out two triangles per character in those
 * arrays, copies them into the buffers and issues one draw call. measureString gives the advance
 * width that right and centre alignment use.
 */
package com.calreza.HappyPooRace.android;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SimpleNumericBitmapFont {

	/**
	 * Most characters drawn in one call; longer strings are cut off.
	 */
	int 		charBufferSize;
	float		height;

	/**
	 * Vertical texture coordinates of the font band, as fractions of the texture height.
	 */
	float		textureTop;
	float		textureBottom;
	
	float		top;
	float		[]geometry;
	/**
	 * Indexed by glyph number 0..23: advance width in screen units, then span and left edge in
	 * texture coordinates.
	 */
	float		[]widths;
	float		[]textureWidths;
	float		[]textureLefts;
	int currentStringLength;
	/**
	 * Vertex data with 12 floats per character slot: 6 vertices, each x and y.
	 */
	float		[]characters;
	float		[]texCoordsArray;
	/**
	 * 4 RGBA bytes for each of 6 vertices, 24 bytes per character, all opaque white at the start.
	 */
	byte 		[]colorArray;
	/**
	 * Maps a char code below '>' to a glyph index; codes at or above it fall back to
	 * CHAR_UNDEFINED.
	 */
	short		[]chrLookup;
		
	FloatBuffer vertexBuffer = null;
	FloatBuffer textureBuffer = null;

	public	static final int 		kSNBFAlignLeft 		= 0;
	public	static final int 		kSNBFAlignCenter 	= 1;
	public	static final int 		kSNBFAlignRight 	= 2;

	/**
	 * Glyph index drawn for any character the font lacks.
	 */
	private	static final int 		CHAR_UNDEFINED 	= 10;

	/**
	 * The lookup covers codes 0..61, up to and including '='.
	 */
	private	static final int 		CHAR_LOOKUP_SIZE = '>';
	private	static final int 		CHARS			= 24;

	int alignment = kSNBFAlignLeft;
	float characterSpacing = 1.0f;
	float fontScale = 1.0f;
	
	SimpleNumericBitmapFont(int bufferSize, CGPoint textureSize,
			float fontTop,
			float fontHeight, 
			String widthString) {
		
		this.top		= fontTop;
		this.height 	= fontHeight;
		
		// For example, a band at y 64..96 in a 256-high texture gives 0.25 and 0.375.
		textureTop		= top	/ textureSize.y;
		textureBottom	= (fontTop + fontHeight) / textureSize.y;

		charBufferSize = bufferSize;

		geometry = new float[2 * 6];
		// two triangles forming a unit quad centered on the origin
    	geometry[ 0] = -0.5f;
    	geometry[ 1] = -0.5f;
    	geometry[ 2] =  0.5f;
    	geometry[ 3] = -0.5f;
    	geometry[ 4] =  0.5f;
    	geometry[ 5] =  0.5f;
    	
    	geometry[ 6] =  0.5f;
    	geometry[ 7] =  0.5f;
    	geometry[ 8] = -0.5f;
    	geometry[ 9] =  0.5f;
    	geometry[10] = -0.5f;
    	geometry[11] = -0.5f;
    	    	
    	chrLookup = new short[CHAR_LOOKUP_SIZE];
    	
    	// the ascii codes map to this lookup table
    	// for all undefined characters, use the 
    	// undefined character
    	
    	int i = 0;
    	for (; i < ' '; i++)
    		chrLookup[i] = CHAR_UNDEFINED;

    	chrLookup[i++] = CHAR_UNDEFINED; // ' ' - space
    	chrLookup[i++] = 11; // '!'
    	chrLookup[i++] = CHAR_UNDEFINED; // '"'
    	chrLookup[i++] = CHAR_UNDEFINED; // '#'
    	chrLookup[i++] = 12; // '$'
    	chrLookup[i++] = 13; // '%'
    	chrLookup[i++] = CHAR_UNDEFINED; // '&'
    	chrLookup[i++] = CHAR_UNDEFINED; // '''

    	// ( 40 + x
    	for(i = 0; i < '0'-'('; i++) {
    		// Punctuation '(' through '/' gets glyphs 14..21, right after '!', '$' and '%' at
    		// 11..13.
    		chrLookup['(' + i] = (byte) (14 + i); // '(' - ')' - '*' - '+' - ',' - '-' - '.' - '/'
    	}
    	for(i = 0; i < ':'-'0'; i++) {
    		// Digits map to glyphs 0..9, so '7' draws glyph 7.
    		chrLookup['0' + i] = (byte) i; // '0' - '1' - '2' - '3' - '4' - '5' - '6' - '7' - '8' - '9'
    	}
		chrLookup[':'] = 22; // ':'
		chrLookup[';'] = CHAR_UNDEFINED; // ';'
		chrLookup['<'] = CHAR_UNDEFINED; // '<'
		chrLookup['='] = 23; // '='


		widths = new float[CHARS];
		textureWidths = new float[CHARS];
		textureLefts = new float[CHARS];

		// Read as triples, with glyph n taking tokens 3n, 3n+1 and 3n+2; "8 0.05 0.0 6 0.04 0.05"
		// gives glyph 0 width 8, span 0.05 at 0.0 and glyph 1 width 6, span 0.04 at 0.05. With no
		// string every width stays 0.
		if (widthString != null) {
			
			TextUtils.StringSplitter splitter;
			splitter= new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(widthString);
			
			i = 0;
			for(String s : splitter){
				switch(i % 3) {
				case 0:
					widths[i/3] = new Float(s);
					break;
				case 1:
					textureWidths[i/3] = new Float(s);
					break;
				case 2:
					textureLefts[i/3] = new Float(s);
					break;
				}
				i++;
			}
		}

		// drawString rewrites these per character, so the zero fill is only a starting state.
		texCoordsArray = new float[bufferSize * 12];

    	for (i = 0; i < bufferSize; i++) {
    		texCoordsArray[i * 12 +  0] = 0.0f;
    		texCoordsArray[i * 12 +  1] = 0.0f;
    		texCoordsArray[i * 12 +  2] = 0.0f;
    		texCoordsArray[i * 12 +  3] = 0.0f;
    		texCoordsArray[i * 12 +  4] = 0.0f;
    		texCoordsArray[i * 12 +  5] = 0.0f;
    		texCoordsArray[i * 12 +  6] = 0.0f;
    		texCoordsArray[i * 12 +  7] = 0.0f;
    		texCoordsArray[i * 12 +  8] = 0.0f;
    		texCoordsArray[i * 12 +  9] = 0.0f;
    		texCoordsArray[i * 12 + 10] = 0.0f;
    		texCoordsArray[i * 12 + 11] = 0.0f;
    	}

    	colorArray = new byte[bufferSize * 24];

    	for (i = 0; i < bufferSize * 24; i++) {
    		colorArray[i] = (byte) 255;
    	}
    	
    	characters = new float[bufferSize * 12];

    	for (i = 0; i < bufferSize * 12; i++) {
    		characters[i] = 0.0f;
    	}
    	
		// Room for bufferSize quads: 6 vertices times 2 floats times 4 bytes, in native order as
		// GL reads it.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(bufferSize * 2 * 6 * 4); // (# of coordinate values * 4 bytes per float)
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();

		ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(bufferSize * 2 * 6 * 4); // (# of coordinate values * 4 bytes per float)
		byteBuf2.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf2.asFloatBuffer();
		

	}

	/**
	 * Clamps a to 0..1 and writes it into the alpha byte of every vertex colour, every fourth byte
	 * starting at 3; 0.5 becomes 127.
	 */
	void setAllAlpha(float a) {
		if (a > 1.0f) a = 1.0f;
		else if (a < 0.0f) a = 0.0f;
		
		byte alph = (byte)(255.0f *a);
		
		for (int i = 3; i<(charBufferSize * 4 * 6); i+=4) {
    		colorArray[i] = alph;
		}
	}
	
	void drawString(GL10 gl, String string,
			CGPoint position) {
		
		CGPoint currentLetterPos;
		currentLetterPos = CGPoint.make(position.x,position.y);

		CGSize measuredSize = null;

		if ((string != null))
		{						
			// Right alignment makes the text end at position.x; centre shifts it left by half the
			// measured width, so "12" with widths of 10 starts 10 to the left.
			if(alignment != kSNBFAlignLeft)
			{
				measuredSize = measureString(string);
			
				if(alignment == kSNBFAlignRight)
				{
					currentLetterPos.x -= measuredSize.width;
				}
				else //kSNBFAlignCenter
				{
					currentLetterPos.x -= measuredSize.width / 2.0f;
				}
			}

			int i = 0;
			// Stops at the end of the string, at a NUL char, or after charBufferSize characters,
			// whichever comes first; i then counts the quads to draw.
			for (; (i < string.length()) &&
				 (string.charAt(i) > 0) && (i < charBufferSize); i++) {

				
				int val;
				if (string.charAt(i) < CHAR_LOOKUP_SIZE) {
					val = chrLookup[string.charAt(i)];
				} else {
					val = CHAR_UNDEFINED;
				}
					
				// The pen moves half a width, the quad is centred there, then the pen moves the
				// other half; with width 10, spacing 1, scale 1 and x 0, the quad spans 0..10 and
				// the next begins at 10. Spacing scales only the advance, not the quad.
				currentLetterPos.x += 0.5 * widths[val] * characterSpacing * fontScale;
				
				for (int j = 0; j < 6; j++) {
					characters[(i * 12) + (j * 2) + 0] = geometry[(j * 2) + 0] * widths[val] * fontScale + currentLetterPos.x;
					// Each quad is centred vertically on position.y and is the font height tall.
					characters[(i * 12) + (j * 2) + 1] = geometry[(j * 2) + 1] * height * fontScale + position.y;
				}

				currentLetterPos.x += 0.5 * widths[val] * characterSpacing * fontScale;
				
		    	// Corners follow geometry's vertex order: bottom corners take textureBottom and
		    	// top corners take textureTop.
		    	texCoordsArray[(i * 12) +  0] = textureLefts[val];
		    	texCoordsArray[(i * 12) +  1] = textureBottom;
		    	texCoordsArray[(i * 12) +  2] = textureLefts[val] + textureWidths[val];
		    	texCoordsArray[(i * 12) +  3] = textureBottom;
		    	texCoordsArray[(i * 12) +  4] = textureLefts[val] + textureWidths[val];
		    	texCoordsArray[(i * 12) +  5] = textureTop;
		    	texCoordsArray[(i * 12) +  6] = textureLefts[val] + textureWidths[val];
		    	texCoordsArray[(i * 12) +  7] = textureTop;
		    	texCoordsArray[(i * 12) +  8] = textureLefts[val];
		    	texCoordsArray[(i * 12) +  9] = textureTop;
		    	texCoordsArray[(i * 12) + 10] = textureLefts[val];
		    	texCoordsArray[(i * 12) + 11] = textureBottom;
			}

	    	// Only the first i quads are copied, and each buffer is rewound so GL reads from its
	    	// start.
	    	vertexBuffer.position(0);
	    	vertexBuffer.put(characters, 0, i * 12);
	    	vertexBuffer.position(0);

	    	textureBuffer.position(0);
	    	textureBuffer.put(texCoordsArray,0,i * 12);
	    	textureBuffer.position(0);
	    	
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			// Six vertices per character.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * i);

		}
	}


	/**
	 * Sums each character's advance scaled by characterSpacing and fontScale, the same pen
	 * movement drawString uses, and reports the font height; unlike drawString it does not stop at
	 * charBufferSize.
	 */
	CGSize measureString(String string) {
		CGSize returnSize;
		returnSize = new CGSize();

		returnSize.height = height;
		returnSize.width = 0;

		for (int i = 0; (i < string.length()) && (string.charAt(i) > 0); i++) {
				int val;
				if (string.charAt(i) < CHAR_LOOKUP_SIZE) {
					val = chrLookup[string.charAt(i)];
				} else {
					val = CHAR_UNDEFINED;
				}

				returnSize.width += widths[val] * characterSpacing * fontScale;
				if (string.length() <= i+1) break;
		}

		return returnSize;
	}
	
	/**
	 * Uses the given scale in place of fontScale and takes 2*scale off each advance, so it comes
	 * out narrower than drawString's layout: width 10 at scale 1 counts as 8.
	 */
	CGSize measureString(String string, float scale) {
		CGSize returnSize;
		returnSize = new CGSize();

		returnSize.height = height;
		returnSize.width = 0;

		for (int i = 0;
			 (i < string.length()) &&
			 (string.charAt(i) > 0);
			 i++)
		{
				int val;
				if (string.charAt(i) < CHAR_LOOKUP_SIZE) {
					val = chrLookup[string.charAt(i)];
				} else {
					val = CHAR_UNDEFINED;
				}
				returnSize.width += widths[val] * characterSpacing * scale - 2.0f * scale;
		}

		return returnSize;


	}

}
