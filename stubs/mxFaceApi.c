/*
 * Stand-in for the face engine's native library "mxFaceApi", which can't be had here.
 * It exports the JNI functions that org.zz.faceapi.MXFaceAPI calls through org.zz.jni.dllFaceAPI.
 * It cannot verify a licence, so init refuses every one.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define ERR_NO_CONTEXT      -1
#define ERR_NO_MACHINE_ID   -2
#define ERR_NO_MODEL_FOLDER -3
#define ERR_LICENCE_REFUSED -4
#define ERR_SHORT_IMAGE     -5
#define ERR_BAD_BOX         -6
#define ERR_LOW_QUALITY     -7

/* A face record, as MXFaceAPI lays it out. */
#define REC 262
#define KPX 5
#define KPY 125
#define QUALITY 248
#define EYE_DISTANCE 249
#define LIVENESS 250
#define DETECTED 251
#define TRACK_ID 252
#define IDMAX 253
#define RECOG 254
#define RECOG_ID 255
#define RECOG_SCORE 256
#define MAX_FACES 100
#define FEATURE_SIZE 512

/* Copies text into a Java byte array, never past its length; returns how many bytes went in. */
static jsize put_text(JNIEnv *env, jbyteArray dst, const char *text) {
	jsize n = (jsize) strlen(text), cap = (*env)->GetArrayLength(env, dst);
	if (n > cap) n = cap;
	(*env)->SetByteArrayRegion(env, dst, 0, n, (const jbyte *) text);
	return n;
}

JNIEXPORT void JNICALL Java_org_zz_jni_dllFaceAPI_dllAlgVersion(JNIEnv *env, jobject self, jbyteArray name) {
	put_text(env, name, "mxFaceApi stand-in 1.0");
}

/* A hex id from this machine's /etc/machine-id: FNV-1a over a salt and the id, so each salt gives its own. */
static jint hardware_id(JNIEnv *env, jobject dev, jbyteArray id, jintArray len, const char *salt) {
	char machine[128] = "", text[17];
	unsigned long long h = 1469598103934665603ULL;
	FILE *f;
	const char *p;
	jint n;
	if (dev == NULL) return ERR_NO_CONTEXT;
	f = fopen("/etc/machine-id", "r");
	if (f == NULL) return ERR_NO_MACHINE_ID;
	if (fgets(machine, sizeof machine, f) == NULL) machine[0] = 0;
	fclose(f);
	machine[strcspn(machine, "\r\n")] = 0;
	if (machine[0] == 0) return ERR_NO_MACHINE_ID;
	for (p = salt; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
	for (p = machine; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
	snprintf(text, sizeof text, "%016llX", h);
	n = put_text(env, id, text);
	(*env)->SetIntArrayRegion(env, len, 0, 1, &n);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllGetHardwareId(JNIEnv *env, jobject self, jobject dev, jbyteArray id, jintArray len) {
	return hardware_id(env, dev, id, len, "MX");
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllGetHardwareIdN(JNIEnv *env, jobject self, jobject dev, jbyteArray id, jintArray len) {
	return hardware_id(env, dev, id, len, "MXN");
}

/* The licence check stays in force: the stand-in cannot verify a licence, so it refuses every one. */
static jint init_alg(JNIEnv *env, jstring resourcePath) {
	struct stat st;
	const char *path;
	int folder;
	if (resourcePath == NULL) return ERR_NO_MODEL_FOLDER;
	path = (*env)->GetStringUTFChars(env, resourcePath, NULL);
	folder = stat(path, &st) == 0 && S_ISDIR(st.st_mode);
	(*env)->ReleaseStringUTFChars(env, resourcePath, path);
	return folder ? ERR_LICENCE_REFUSED : ERR_NO_MODEL_FOLDER;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllInitAlg(JNIEnv *env, jobject self, jobject dev, jstring resourcePath, jstring imei) {
	return init_alg(env, resourcePath);
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllInitAlgN(JNIEnv *env, jobject self, jobject dev, jstring resourcePath, jstring imei, jint imageFormat) {
	return init_alg(env, resourcePath);
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllFreeAlg(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllFeatureSize(JNIEnv *env, jobject self) {
	return FEATURE_SIZE;
}

static int grey(const unsigned char *px) {
	return (299 * px[0] + 587 * px[1] + 114 * px[2]) / 1000;
}

/* Finds faces: maximal runs of columns holding pixels that differ from pixel (0,0) by more than 40. */
static int detect(const unsigned char *img, int w, int h, int fmt, jint *rect, int max) {
	int n = 0, x, y, c;
	for (x = 0; x < w && n < max; x++) {
		int top = -1, bottom = -1, start = x;
		for (; x < w; x++) {
			int found = 0;
			for (y = 0; y < h; y++) {
				for (c = 0; c < fmt && abs(img[(y * w + x) * fmt + c] - img[c]) <= 40; c++);
				if (c < fmt) {
					if (top < 0 || y < top) top = y;
					if (y > bottom) bottom = y;
					found = 1;
				}
			}
			if (!found) break;
		}
		if (top < 0) continue;
		memset(rect + n * REC, 0, REC * sizeof(jint));
		rect[n * REC] = start;
		rect[n * REC + 1] = top;
		rect[n * REC + 2] = x - start;
		rect[n * REC + 3] = bottom - top + 1;
		n++;
	}
	return n;
}

static void landmarks(jint *rec) {
	static const int share[5][2] = {{300, 350}, {700, 350}, {500, 550}, {350, 780}, {650, 780}};
	int k;
	rec[4] = 5;
	for (k = 0; k < 5; k++) {
		rec[KPX + k] = rec[0] + rec[2] * share[k][0] / 1000;
		rec[KPY + k] = rec[1] + rec[3] * share[k][1] / 1000;
	}
}

/* quality: standard deviation of grey in the box, times 100 / 64, at most 100; eye distance from keypoints 0 and 1. */
static void quality(const unsigned char *img, int w, int h, int fmt, jint *rec) {
	double sum = 0, sq = 0, sd = 0;
	int x, y, count = 0, q;
	for (y = rec[1] < 0 ? 0 : rec[1]; y < rec[1] + rec[3] && y < h; y++)
		for (x = rec[0] < 0 ? 0 : rec[0]; x < rec[0] + rec[2] && x < w; x++) {
			int g = grey(img + (y * w + x) * fmt);
			sum += g;
			sq += (double) g * g;
			count++;
		}
	if (count > 0) sd = sqrt(fmax(0, sq / count - (sum / count) * (sum / count)));
	q = (int) (sd * 100 / 64);
	rec[QUALITY] = q > 100 ? 100 : q;
	rec[EYE_DISTANCE] = rec[4] < 2 ? 0 : (jint) lround(hypot(rec[KPX + 1] - rec[KPX], rec[KPY + 1] - rec[KPY]));
}

/* Gets the image's bytes, or NULL when src is shorter than width*height*fmt. */
static unsigned char *image(JNIEnv *env, jbyteArray src, int w, int h, int fmt) {
	if ((*env)->GetArrayLength(env, src) < (jlong) w * h * fmt) return NULL;
	return (unsigned char *) (*env)->GetByteArrayElements(env, src, NULL);
}

static void release(JNIEnv *env, jbyteArray src, unsigned char *img, jintArray rect, jint *r) {
	(*env)->ReleaseByteArrayElements(env, src, (jbyte *) img, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rect, r, 0);
}

static int max_records(JNIEnv *env, jintArray rect) {
	int n = (*env)->GetArrayLength(env, rect) / REC;
	return n < MAX_FACES ? n : MAX_FACES;
}

static jint detect_faces(JNIEnv *env, jbyteArray src, jint w, jint h, jint fmt, jintArray rect, jintArray count) {
	unsigned char *img = image(env, src, w, h, fmt);
	jint *r, n;
	if (img == NULL) return ERR_SHORT_IMAGE;
	r = (*env)->GetIntArrayElements(env, rect, NULL);
	n = detect(img, w, h, fmt, r, max_records(env, rect));
	release(env, src, img, rect, r);
	(*env)->SetIntArrayRegion(env, count, 0, 1, &n);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllDetectFace(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jint fmt, jintArray rect, jintArray count) {
	return detect_faces(env, src, w, h, fmt, rect, count);
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllTrackFace(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jint fmt, jintArray rect, jintArray count) {
	return detect_faces(env, src, w, h, fmt, rect, count);
}

static jint detect_landmarks(JNIEnv *env, jint count, jintArray rect) {
	jint *r = (*env)->GetIntArrayElements(env, rect, NULL);
	int i, max = max_records(env, rect);
	for (i = 0; i < count && i < max; i++) landmarks(r + i * REC);
	(*env)->ReleaseIntArrayElements(env, rect, r, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllDetectLandmark(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jint fmt, jint count, jintArray rect, jbyteArray reserve) {
	return detect_landmarks(env, count, rect);
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllDetectLandmarkEx(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jint fmt, jint count, jintArray rect, jbyteArray reserve) {
	return detect_landmarks(env, count, rect);
}

/* Detects anew; a face whose box centre lies in a previous face's box keeps that face's id and results. */
JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllTrackFaceRGBEx(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jintArray rect, jintArray count) {
	unsigned char *img = image(env, src, w, h, 3);
	jint *r, *prev, n, last = 0, i, j, had;
	int max;
	if (img == NULL) return ERR_SHORT_IMAGE;
	r = (*env)->GetIntArrayElements(env, rect, NULL);
	max = max_records(env, rect);
	(*env)->GetIntArrayRegion(env, count, 0, 1, &had);
	if (had > max) had = max;
	if (had < 0) had = 0;
	prev = malloc((had + 1) * REC * sizeof(jint));
	memcpy(prev, r, had * REC * sizeof(jint));
	for (j = 0; j < had; j++) {
		if (prev[j * REC + IDMAX] > last) last = prev[j * REC + IDMAX];
		if (prev[j * REC + TRACK_ID] > last) last = prev[j * REC + TRACK_ID];
	}
	n = detect(img, w, h, 3, r, max);
	for (i = 0; i < n; i++) {
		jint *f = r + i * REC, cx = f[0] + f[2] / 2, cy = f[1] + f[3] / 2;
		for (j = 0; j < had; j++) {
			jint *p = prev + j * REC;
			if (cx >= p[0] && cx < p[0] + p[2] && cy >= p[1] && cy < p[1] + p[3]) break;
		}
		if (j < had) {
			f[TRACK_ID] = prev[j * REC + TRACK_ID];
			f[LIVENESS] = prev[j * REC + LIVENESS];
			f[RECOG] = prev[j * REC + RECOG];
			f[RECOG_ID] = prev[j * REC + RECOG_ID];
			f[RECOG_SCORE] = prev[j * REC + RECOG_SCORE];
		} else {
			f[TRACK_ID] = ++last;
		}
		landmarks(f);
		quality(img, w, h, 3, f);
		f[DETECTED] = 1;
	}
	for (i = 0; i < n; i++) r[i * REC + IDMAX] = last;
	free(prev);
	release(env, src, img, rect, r);
	(*env)->SetIntArrayRegion(env, count, 0, 1, &n);
	return 0;
}

/* The feature: the box sampled on a grid 16 across and 32 down, as grey levels, written into feature. */
JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllFeatureExtract(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jint fmt, jintArray rect, jbyteArray reserve, jbyteArray feature) {
	unsigned char *img = image(env, src, w, h, fmt);
	jbyte sample[FEATURE_SIZE];
	jint box[4];
	int gx, gy;
	if (img == NULL) return ERR_SHORT_IMAGE;
	(*env)->GetIntArrayRegion(env, rect, 0, 4, box);
	if (box[2] <= 0 || box[3] <= 0 || box[0] < 0 || box[1] < 0 || box[0] + box[2] > w || box[1] + box[3] > h) {
		(*env)->ReleaseByteArrayElements(env, src, (jbyte *) img, JNI_ABORT);
		return ERR_BAD_BOX;
	}
	for (gy = 0; gy < 32; gy++)
		for (gx = 0; gx < 16; gx++) {
			int x = box[0] + (2 * gx + 1) * box[2] / 32, y = box[1] + (2 * gy + 1) * box[3] / 64;
			sample[gy * 16 + gx] = (jbyte) grey(img + (y * w + x) * fmt);
		}
	(*env)->ReleaseByteArrayElements(env, src, (jbyte *) img, JNI_ABORT);
	(*env)->SetByteArrayRegion(env, feature, 0, FEATURE_SIZE, sample);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllFeatureMatch(JNIEnv *env, jobject self, jbyteArray f1, jbyteArray f2, jfloatArray score) {
	unsigned char a[FEATURE_SIZE], b[FEATURE_SIZE];
	long diff = 0;
	jfloat s;
	int i;
	(*env)->GetByteArrayRegion(env, f1, 0, FEATURE_SIZE, (jbyte *) a);
	(*env)->GetByteArrayRegion(env, f2, 0, FEATURE_SIZE, (jbyte *) b);
	if ((*env)->ExceptionCheck(env)) return 0;
	for (i = 0; i < FEATURE_SIZE; i++) diff += abs(a[i] - b[i]);
	s = (jfloat) (1.0 - (double) diff / FEATURE_SIZE / 255);
	(*env)->SetFloatArrayRegion(env, score, 0, 1, &s);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllFaceQualityRGB(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jint faceNum, jintArray rect) {
	unsigned char *img = image(env, src, w, h, 3);
	jint *r;
	int i, max = (*env)->GetArrayLength(env, rect) / REC;
	if (img == NULL) return ERR_SHORT_IMAGE;
	r = (*env)->GetIntArrayElements(env, rect, NULL);
	for (i = 0; i < faceNum && i < max; i++) quality(img, w, h, 3, r + i * REC);
	release(env, src, img, rect, r);
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zz_jni_dllFaceAPI_dllFaceRegisterRGB(JNIEnv *env, jobject self, jbyteArray src, jint w, jint h, jintArray rect) {
	unsigned char *img = image(env, src, w, h, 3);
	jint *r, q;
	if (img == NULL) return ERR_SHORT_IMAGE;
	r = (*env)->GetIntArrayElements(env, rect, NULL);
	quality(img, w, h, 3, r);
	q = r[QUALITY];
	release(env, src, img, rect, r);
	return q >= 50 ? 0 : ERR_LOW_QUALITY;
}
