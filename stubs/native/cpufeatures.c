/*
 * Stand-in for libcpufeatures.so, the CPU features library (CpuInfo): not rebuilt here.
 * Every native method the Java side declares exists with its JNI name and signature.
 */
#include "stub.h"

JNIEXPORT jint JNICALL Java_com_bratetix_sdk_media_util_CpuInfo_native_1getCpuFamily(JNIEnv * env, jobject self)
{
#if defined(__aarch64__)
    return 4; /* ARM64 */
#elif defined(__x86_64__)
    return 5; /* X86_64 */
#elif defined(__arm__)
    return 1;
#elif defined(__i386__)
    return 2;
#else
    return 0;
#endif
}
