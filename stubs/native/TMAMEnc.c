/*
 * Stand-in for libTMAMEnc.so, the registration check's hash and settings decoder (TMAMEnc): not rebuilt here.
 * Every native method the Java side declares exists with its JNI name and signature.
 */
#include "stub.h"

JNIEXPORT jbyteArray JNICALL Java_com_android_tmamcontrol_reg_TMAMEnc_MakeHashData(JNIEnv * env, jclass self, jbyteArray a0, jbyteArray a1, jint a2)
{
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_android_tmamcontrol_reg_TMAMEnc_SettingDecrypt(JNIEnv * env, jclass self, jbyteArray a0, jint a1)
{
    return NULL;
}
