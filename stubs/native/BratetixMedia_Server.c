/*
 * Stand-in for libBratetixMedia_Server.so, the local media server (BratetixMediaServer): not rebuilt here.
 * Every native method the Java side declares exists with its JNI name and signature.
 */
#include "stub.h"

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1getVersion(JNIEnv * env, jobject self)
{
    return (*env)->NewStringUTF(env, STUB_VERSION);
}

JNIEXPORT jlong JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1serverStart(JNIEnv * env, jobject self, jobject a0, jboolean a1, jint a2)
{
    stub_handle *h = stub_new(env, a0);
    h->port = a2;
    return (jlong) (intptr_t) h;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1serverStop(JNIEnv * env, jobject self, jlong a0)
{
    stub_free(env, a0);
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1setStorageManager(JNIEnv * env, jobject self, jlong a0, jobject a1, jlong a2)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) h->storage = a2;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1loadPlayList(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    /* Without the storage's native instance no playlist can be served. */
    if (!h || h->storage == 0) { if (h) h->error = -1000; return -1000; }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1invoke(JNIEnv * env, jobject self, jlong a0, jobject a1, jobject a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1getErrorCode(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return h ? h->error : -1;
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1getErrorString(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return (*env)->NewStringUTF(env, h && h->error == 0 ? "" : "no native instance");
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1getPlayAt(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return h ? h->position : 0;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1setCurrentTime(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) h->position = a1;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1setSeekedTime(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) { h->seeked = a1; h->position = a1; }
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1setPlayStatus(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) h->state = a1;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaServer_native_1setMediaInfo(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
}
