/*
 * The game's effects: particles that rubbing emits, sparkles over the winner's square, and the
 * overlay that draws them over each frame with OpenGL ES 1.x. Positions are in the game's logical
 * units; the texture atlas is already bound when frameRender runs.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <GLES/gl.h>

#define MAX_EFFECTS 256
#define BURST 6
#define ATLAS_SIZE 2048.0f

typedef struct {
	float x, y, vx, vy;
	float age, life, size;
	int sparkle;
} Effect;

/* Parts of the atlas, in pixels from its top-left corner: x, y, width, height. */
static const float PARTICLE_PART[4] = { 1850, 400, 64, 64 };
static const float SPARKLE_PART[4] = { 1850, 500, 64, 64 };

static Effect effects[MAX_EFFECTS];
static int count;

static GLfloat vertices[MAX_EFFECTS * 12];
static GLfloat texCoords[MAX_EFFECTS * 12];
static GLubyte colors[MAX_EFFECTS * 24];

static float randomBetween(float low, float high) {
	return low + (high - low) * (float) rand() / (float) RAND_MAX;
}

static Effect *add(float x, float y) {
	Effect *e;
	if (count == MAX_EFFECTS)
		return NULL;
	e = &effects[count++];
	e->x = x;
	e->y = y;
	e->vx = 0;
	e->vy = 0;
	e->age = 0;
	return e;
}

JNIEXPORT void JNICALL Java_com_calreza_HappyPooRace_android_TestView_startup(JNIEnv *env, jobject view) {
	count = 0;
}

JNIEXPORT void JNICALL Java_com_calreza_HappyPooRace_android_TestView_setupView(JNIEnv *env, jobject view) {
	count = 0;
}

JNIEXPORT void JNICALL Java_com_calreza_HappyPooRace_android_TestView_emit(JNIEnv *env, jobject view,
		jint id, jfloat x, jfloat y) {
	int i;
	for (i = 0; i < BURST; i++) {
		Effect *e = add(x, y);
		float angle = randomBetween(0, 6.2832f), speed = randomBetween(40, 120);
		if (e == NULL)
			return;
		e->vx = cosf(angle) * speed;
		e->vy = sinf(angle) * speed;
		e->life = randomBetween(0.3f, 0.7f);
		e->size = randomBetween(6, 12);
		e->sparkle = 0;
	}
}

JNIEXPORT void JNICALL Java_com_calreza_HappyPooRace_android_TestView_sparkle(JNIEnv *env, jobject view,
		jfloat x, jfloat y) {
	Effect *e = add(x, y);
	if (e == NULL)
		return;
	e->life = 0.6f;
	e->size = randomBetween(20, 36);
	e->sparkle = 1;
}

JNIEXPORT void JNICALL Java_com_calreza_HappyPooRace_android_TestView_frameUpdate(JNIEnv *env, jobject view,
		jfloat seconds) {
	int i = 0;
	while (i < count) {
		Effect *e = &effects[i];
		e->age += seconds;
		if (e->age >= e->life) {
			*e = effects[--count];
			continue;
		}
		e->x += e->vx * seconds;
		e->y += e->vy * seconds;
		e->vy -= 200 * seconds;
		i++;
	}
}

JNIEXPORT void JNICALL Java_com_calreza_HappyPooRace_android_TestView_frameRender(JNIEnv *env, jobject view) {
	static const int corners[6][2] = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { 1, 1 }, { -1, 1 }, { -1, -1 } };
	int i, j;
	if (count == 0)
		return;
	for (i = 0; i < count; i++) {
		Effect *e = &effects[i];
		const float *part = e->sparkle ? SPARKLE_PART : PARTICLE_PART;
		float t = e->age / e->life;
		/* Particles fade as they age; sparkles flare up to their middle, then fade. */
		float fade = e->sparkle ? 1 - fabsf(2 * t - 1) : 1 - t;
		float half = e->size * 0.5f * (e->sparkle ? 0.5f + fade : 1);
		GLubyte c = (GLubyte) (255 * fade);
		for (j = 0; j < 6; j++) {
			int v = i * 6 + j;
			vertices[v * 2] = e->x + corners[j][0] * half;
			vertices[v * 2 + 1] = e->y + corners[j][1] * half;
			texCoords[v * 2] = (part[0] + (corners[j][0] + 1) * 0.5f * part[2]) / ATLAS_SIZE;
			texCoords[v * 2 + 1] = (part[1] + (1 - corners[j][1]) * 0.5f * part[3]) / ATLAS_SIZE;
			colors[v * 4] = colors[v * 4 + 1] = colors[v * 4 + 2] = colors[v * 4 + 3] = c;
		}
	}
	glEnableClientState(GL_COLOR_ARRAY);
	glVertexPointer(2, GL_FLOAT, 0, vertices);
	glTexCoordPointer(2, GL_FLOAT, 0, texCoords);
	glColorPointer(4, GL_UNSIGNED_BYTE, 0, colors);
	glDrawArrays(GL_TRIANGLES, 0, count * 6);
	glDisableClientState(GL_COLOR_ARRAY);
}
