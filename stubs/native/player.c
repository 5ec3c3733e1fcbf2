/*
 * Stand-in for the native movie player libraries libSDL and libsbplayer-jni that
 * UltraMovieViewStreaming loads (a renderer, not rebuilt here). It defines every native method
 * that class declares and does nothing, so the activity's own code runs. The build makes both
 * libraries from this file.
 */
#include <jni.h>

#define PLAYER(name) JNICALL Java_com_zentaria_hellobaby_media_streaming_UltraMovieViewStreaming_##name

JNIEXPORT void PLAYER(nativeQuit)(JNIEnv *env, jclass cls) {}
JNIEXPORT void PLAYER(nativePause)(JNIEnv *env, jclass cls) {}
JNIEXPORT void PLAYER(onNativeResize)(JNIEnv *env, jclass cls, jint x, jint y, jint format) {}
JNIEXPORT void PLAYER(nativeTogglePlay)(JNIEnv *env, jclass cls) {}
JNIEXPORT void PLAYER(nativeInit)(JNIEnv *env, jclass cls, jstring filepath) {}
JNIEXPORT void PLAYER(nativePlay)(JNIEnv *env, jclass cls) {}
JNIEXPORT void PLAYER(nativeSeek)(JNIEnv *env, jclass cls, jint sec) {}
JNIEXPORT void PLAYER(nativeSeekToPos)(JNIEnv *env, jclass cls, jint pos) {}
JNIEXPORT void PLAYER(onNativeToggleSize)(JNIEnv *env, jclass cls, jint width, jint height, jint formatWidth) {}
JNIEXPORT void PLAYER(onNativeKeyDown)(JNIEnv *env, jclass cls, jint keycode) {}
JNIEXPORT void PLAYER(onNativeKeyUp)(JNIEnv *env, jclass cls, jint keycode) {}
JNIEXPORT void PLAYER(onNativeTouch)(JNIEnv *env, jclass cls, jint touchDevId, jint pointerFingerId,
		jint action, jfloat x, jfloat y, jfloat p) {}
JNIEXPORT void PLAYER(onNativeAccel)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void PLAYER(nativeRunAudioThread)(JNIEnv *env, jclass cls) {}
