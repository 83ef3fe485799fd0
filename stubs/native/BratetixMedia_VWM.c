/*
 * Stand-in for libBratetixMedia_VWM.so, the forensic watermark engine (ForensicVideoWatermark): not rebuilt here.
 * Every native method the Java side declares exists with its JNI name and signature.
 */
#include "stub.h"

JNIEXPORT jlong JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1initialize(JNIEnv * env, jobject self, jobject a0, jlong a1, jstring a2, jstring a3, jstring a4)
{
    /* Holds no approval key and accepts none: no watermark instance. */
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1get_1pattern_1size(JNIEnv * env, jobject self, jlong a0, jint a1, jint a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1ins_1init(JNIEnv * env, jobject self, jlong a0, jint a1, jfloat a2, jlong a3)
{
    /* 1: no watermark instance (vwm_initialize never makes one). */
    return a0 == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1ins_1init_1download(JNIEnv * env, jobject self, jlong a0, jint a1, jfloat a2, jlong a3)
{
    /* 1: no watermark instance (vwm_initialize never makes one). */
    return a0 == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1pattern_1generator(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    /* 1: no watermark instance (vwm_initialize never makes one). */
    return a0 == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1cache_1check(JNIEnv * env, jobject self, jlong a0, jint a1, jlong a2)
{
    /* 1: no watermark instance (vwm_initialize never makes one). */
    return a0 == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1pattern_1generator_1download(JNIEnv * env, jobject self, jlong a0, jint a1)
{
    /* 1: no watermark instance (vwm_initialize never makes one). */
    return a0 == 0 ? 1 : 0;
}

JNIEXPORT jobject JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1get_1byte_1buffer(JNIEnv * env, jobject self, jlong a0)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_bratetix_sdk_media_ForensicVideoWatermark_vwm_1free(JNIEnv * env, jobject self, jlong a0)
{
}
