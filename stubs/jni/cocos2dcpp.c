/* Stand-in for a cocos2d-x game's native library (the engine is not part of this project): it
 * implements the native callbacks of com.greedygame.android.platforms.cocos2dx.GreedyGame and
 * records each one by logging "call(arguments)" under the log tag "Cocos2dx". The build compiles
 * it with gcc into target/native/libcocos2dcpp.so; the Cocos2dxActivity stand-in loads it. */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *call) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Cocos2dx"), (*env)->NewStringUTF(env, call));
}

static void recordStrings(JNIEnv *env, const char *name, jstring first, jstring second) {
    char call[1024];
    const char *a = (*env)->GetStringUTFChars(env, first, NULL);
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
    snprintf(call, sizeof call, b ? "%s(%s,%s)" : "%s(%s)", name, a, b);
    (*env)->ReleaseStringUTFChars(env, first, a);
    if (b) (*env)->ReleaseStringUTFChars(env, second, b);
    record(env, call);
}

#define CALLBACK(name) JNIEXPORT void JNICALL Java_com_greedygame_android_platforms_cocos2dx_GreedyGame_##name

CALLBACK(onAvailable)(JNIEnv *env, jclass cls) { record(env, "onAvailable()"); }

CALLBACK(onUnavailable)(JNIEnv *env, jclass cls) { record(env, "onUnavailable()"); }

CALLBACK(onProgress)(JNIEnv *env, jclass cls, jint progress) {
    char call[32];
    snprintf(call, sizeof call, "onProgress(%d)", (int) progress);
    record(env, call);
}

CALLBACK(onActionPerformed)(JNIEnv *env, jclass cls, jstring floatUnitId, jstring actionName) {
    recordStrings(env, "onActionPerformed", floatUnitId, actionName);
}

CALLBACK(onPermissionsUnavailable)(JNIEnv *env, jclass cls, jstring permissions) {
    recordStrings(env, "onPermissionsUnavailable", permissions, NULL);
}
