/*
 * Stand-in for libBratetixMedia_CacheManager.so, the storage and download manager (BratetixStorage): not rebuilt here.
 * Every native method the Java side declares exists with its JNI name and signature.
 */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1cancelLoading(JNIEnv * env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1clearCache(JNIEnv * env, jobject self, jlong a0)
{
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1decrypt(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1download(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getUsedSize(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getVersion(JNIEnv * env, jobject self, jlong a0)
{
    return (*env)->NewStringUTF(env, STUB_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1checkVersion(JNIEnv * env, jobject self)
{
    return (*env)->NewStringUTF(env, STUB_VERSION);
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1finalize(JNIEnv * env, jobject self, jlong a0)
{
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1load(JNIEnv * env, jobject self, jlong a0, jstring a1, jstring a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1loadByIndex(JNIEnv * env, jobject self, jlong a0, jint a1, jstring a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1unload(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getLastError(JNIEnv * env, jobject self, jlong a0)
{
    return (*env)->NewStringUTF(env, "no native instance");
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1remove(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1initialize(JNIEnv * env, jobject self, jobject a0, jstring a1, jstring a2, jstring a3)
{
    /* Holds no approval key and accepts none: every key is refused. */
    return -1;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1setDevice(JNIEnv * env, jobject self, jobject a0, jlong a1, jstring a2, jstring a3, jstring a4, jboolean a5)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1checkLiveStream(JNIEnv * env, jobject self, jstring a0)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getDownloadedContent(JNIEnv * env, jobject self, jlong a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getDownloadedContentByPath(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1invoke(JNIEnv * env, jobject self, jlong a0, jobject a1, jobject a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1downloadFile(JNIEnv * env, jobject self, jlong a0, jstring a1, jstring a2)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1loadLibrary(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1removeEncryptPatterns(JNIEnv * env, jobject self, jlong a0, jlong a1)
{
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getCallback(JNIEnv * env, jobject self, jlong a0, jstring a1, jstring a2, jstring a3)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1setUserAgent(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1refreshDrm__JI(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1refreshDrm__JLcom_bratetix_sdk_media_os_Parcel_2(JNIEnv * env, jobject self, jlong a0, jobject a1)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1getMediaInfoJson(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
    /* A reply that is not JSON is a status number: 0, no server was reached (the caller takes 0 - 8000). */
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1startReport(JNIEnv * env, jobject self, jlong a0, jstring a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_BratetixStorage_native_1sendStoredLMS(JNIEnv * env, jobject self, jlong a0, jstring a1, jstring a2, jstring a3)
{
    return 0;
}
