/*
 * Stand-in for the face engine's native library "mxFaceApi", which can't be had here.
 * It exports the JNI functions that org.zz.faceapi.MXFaceAPI calls through org.zz.jni.dllFaceAPI.
 * It cannot verify a licence, so init refuses every one.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define ERR_NO_CONTEXT      -1
#define ERR_NO_MACHINE_ID   -2
#define ERR_NO_MODEL_FOLDER -3
#define ERR_LICENCE_REFUSED -4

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
