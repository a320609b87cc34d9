/* Stand-in for the game's C++ core, which is not rebuilt: what GameActivity tells the game through
 * transactionCallback goes to android.util.Log under the tag "game" (code, sku, data, other). */
#include <jni.h>
#include <stdio.h>

static const char *chars(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

JNIEXPORT void JNICALL Java_com_bradero_laboursHercVI_GameActivity_transactionCallback(
    JNIEnv *env, jclass cls, jint code, jstring sku, jstring data, jint other)
{
    const char *s = chars(env, sku), *d = chars(env, data);
    char msg[1024];
    snprintf(msg, sizeof msg, "transactionCallback %d %s %s %d", code, s, d, other);
    if (sku) (*env)->ReleaseStringUTFChars(env, sku, s);
    if (data) (*env)->ReleaseStringUTFChars(env, data, d);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, msg));
}
