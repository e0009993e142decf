/*
 * Stand-in for libgame, the game's native side (the cocos2d-x engine and the game), which can't be had
 * here. Each native method that the Java side declares prints its call and its argument on stderr
 * (through System.err, so that it shows in the test output), e.g. "game: androidFinished {...}",
 * and does nothing more.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

static void sayInt(JNIEnv *env, const char *name, jint value) {
	char line[128];
	snprintf(line, sizeof line, "game: %s %d", name, (int) value);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_eltara_golemon_AndroidDelegate_androidFinished(JNIEnv *env, jclass cls, jstring param) {
	const char *text = (*env)->GetStringUTFChars(env, param, NULL);
	char line[8192];
	snprintf(line, sizeof line, "game: androidFinished %s", text);
	(*env)->ReleaseStringUTFChars(env, param, text);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_eltara_golemon_LemanRemix_nativeMusicResume(JNIEnv *env, jclass cls, jint isMusicOn) {
	sayInt(env, "nativeMusicResume", isMusicOn);
}

JNIEXPORT void JNICALL Java_com_eltara_golemon_LemanRemix_nativeConfirmProcess(JNIEnv *env, jclass cls, jint confirmType) {
	sayInt(env, "nativeConfirmProcess", confirmType);
}

JNIEXPORT void JNICALL Java_com_eltara_golemon_LemanIAPActivity_nativeFinishPayProcess(JNIEnv *env, jclass cls, jint result) {
	sayInt(env, "nativeFinishPayProcess", result);
}

JNIEXPORT void JNICALL Java_com_eltara_golemon_GoogleActivity_nativeFinishPayProcess(JNIEnv *env, jclass cls, jint result) {
	sayInt(env, "nativeFinishPayProcess", result);
}
