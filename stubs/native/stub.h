/* Shared by the native stand-ins: a handle that keeps what the Java side hands over. */
#ifndef STUB_H
#define STUB_H
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jobject self;       /* global reference to the Java object events go back to */
    jint state;         /* play status */
    jint position;      /* current position, ms */
    jint seeked;        /* last seeked position, ms */
    jint error;         /* last error code */
    jint port;
    jboolean looping;
    jlong storage;      /* the storage's native instance */
    char *source;
} stub_handle;

static inline stub_handle *stub_new(JNIEnv *env, jobject self)
{
    stub_handle *h = calloc(1, sizeof(stub_handle));
    if (self) h->self = (*env)->NewGlobalRef(env, self);
    return h;
}

static inline void stub_free(JNIEnv *env, jlong handle)
{
    stub_handle *h = (stub_handle *) (intptr_t) handle;
    if (!h) return;
    if (h->self) (*env)->DeleteGlobalRef(env, h->self);
    free(h->source);
    free(h);
}

static inline void stub_set_source(JNIEnv *env, stub_handle *h, jstring s)
{
    free(h->source);
    h->source = NULL;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        h->source = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

#define STUB_VERSION "stand-in"
#endif
