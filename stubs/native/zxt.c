/*
 * Stand-in for the app's native string library libzxt.so (util/NativeHelper).
 * The real library hides the business server's base URL, the request-sign key and the
 * password key. This stand-in hides nothing: its three functions hand back settings of
 * this machine, taken from the environment, which the pom sets for tests and runs:
 * HULA_SERVER_URL (the stand-in business server, http://127.0.0.1:PORT/), HULA_SIGN_KEY
 * and HULA_PWD_KEY (the keys the stand-in server reads from the same settings).
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_quabevia_hula_util_NativeHelper_getStr0(JNIEnv *env, jclass cls)
{
    return setting(env, "HULA_SERVER_URL");
}

JNIEXPORT jstring JNICALL Java_com_quabevia_hula_util_NativeHelper_getStr1(JNIEnv *env, jclass cls)
{
    return setting(env, "HULA_SIGN_KEY");
}

JNIEXPORT jstring JNICALL Java_com_quabevia_hula_util_NativeHelper_getStr2(JNIEnv *env, jclass cls)
{
    return setting(env, "HULA_PWD_KEY");
}
