/*
 * Stand-in for libBratetixMedia_Player.so, the decoder and renderer (BratetixMediaPlayer): not rebuilt here.
 * Every native method the Java side declares exists with its JNI name and signature.
 */
#include "stub.h"

#define MEDIA_ERROR 100
#define MEDIA_STARTED 7
#define MEDIA_PAUSED 8
#define MEDIA_STOPPED 9
#define MEDIA_SEEK_COMPLETE 4

/* Posts an event to the player through its static postEventFromNative(Object, int, int, int, Object). */
static void post_event(JNIEnv *env, stub_handle *h, jint what, jint arg1, jint arg2)
{
    jclass cls = (*env)->GetObjectClass(env, h->self);
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (post) (*env)->CallStaticVoidMethod(env, cls, post, h->self, what, arg1, arg2, NULL);
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getVideoWidth(JNIEnv * env, jobject self, jlong a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getVideoHeight(JNIEnv * env, jobject self, jlong a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getPlayAt(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return h ? h->position : 0;
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getErrorString(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    return (*env)->NewStringUTF(env, a1 == -1000 ? "no native storage instance" : "");
}

JNIEXPORT jboolean JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1isPlaying(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return h && h->state == MEDIA_STARTED;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1seekTo(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) { h->position = a1; post_event(env, h, MEDIA_SEEK_COMPLETE, 0, 0); }
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1seekToExact(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) { h->position = a1; post_event(env, h, MEDIA_SEEK_COMPLETE, 0, 0); }
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getCurrentPosition(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return h ? h->position : 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getDuration(JNIEnv * env, jobject self, jlong a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getCachedDuration(JNIEnv * env, jobject self, jlong a0)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1release(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) h->state = 0;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1setLooping(JNIEnv * env, jobject self, jlong a0, jboolean a1)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) h->looping = a1;
}

JNIEXPORT jboolean JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1isLooping(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    return h ? h->looping : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer_native_1invoke(JNIEnv * env, jobject self, jlong a0, jobject a1, jobject a2)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer_native_1init(JNIEnv * env, jobject self, jobject a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer_native_1setup(JNIEnv * env, jobject self, jobject a0)
{
    stub_handle *h = stub_new(env, a0);
    jclass cls = (*env)->GetObjectClass(env, a0);
    (*env)->SetLongField(env, a0, (*env)->GetFieldID(env, cls, "mNativeContext", "J"), (jlong) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer_native_1finalize(JNIEnv * env, jobject self, jlong a0)
{
    stub_free(env, a0);
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1destroyVideoSurface(JNIEnv * env, jobject self, jlong a0)
{
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1getVersion(JNIEnv * env, jobject self, jlong a0)
{
    return (*env)->NewStringUTF(env, STUB_VERSION);
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1setDataSource__JLjava_lang_String_2Ljava_lang_String_2(JNIEnv * env, jobject self, jlong a0, jstring a1, jstring a2)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) stub_set_source(env, h, a1);
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1setDataSource__JILjava_lang_String_2(JNIEnv * env, jobject self, jlong a0, jint a1, jstring a2)
{
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1setStorageManager(JNIEnv * env, jobject self, jlong a0, jobject a1, jlong a2)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) h->storage = a2;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1setVideoSurface(JNIEnv * env, jobject self, jlong a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1prepareAsync(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    /* No decoder: without the storage's native instance the source can not be opened. */
    if (h) { h->error = -1000; post_event(env, h, MEDIA_ERROR, 1, -1000); }
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1start(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) { h->state = MEDIA_STARTED; post_event(env, h, MEDIA_STARTED, 0, 0); }
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1stop(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) { h->state = MEDIA_STOPPED; post_event(env, h, MEDIA_STOPPED, 0, 0); }
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixMediaPlayer__1pause(JNIEnv * env, jobject self, jlong a0)
{
    stub_handle *h = (stub_handle *) (intptr_t) a0;
    if (h) { h->state = MEDIA_PAUSED; post_event(env, h, MEDIA_PAUSED, 0, 0); }
}
