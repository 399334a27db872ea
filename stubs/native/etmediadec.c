// Stand-in for libetmediadec, the vendor's lesson decoder behind EtMediaDecoder: keeps one lesson's URLs, announces its key and hands the player the first URL as it is (it decrypts nothing).
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jobject context;  /* create_decoder 的 Context，广播经它发出 */
static jobject urls;     /* 课程的地址 (String[]) */
static jobject lesson;   /* 课程 id */
static int running;

static void keep(JNIEnv *env, jobject *ref, jobject obj) {
    if (*ref) (*env)->DeleteGlobalRef(env, *ref);
    *ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

JNIEXPORT jint JNICALL Java_com_valvitec_etfilestream_EtMediaDecoder_create_1decoder(JNIEnv *env, jclass cls, jobject ac, jstring client, jstring device) {
    keep(env, &context, ac);
    keep(env, &urls, NULL);
    keep(env, &lesson, NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valvitec_etfilestream_EtMediaDecoder_start_1decoder(JNIEnv *env, jclass cls) {
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valvitec_etfilestream_EtMediaDecoder_stop_1decoder(JNIEnv *env, jclass cls) {
    running = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valvitec_etfilestream_EtMediaDecoder_destroy_1decoder(JNIEnv *env, jclass cls) {
    running = 0;
    keep(env, &context, NULL);
    keep(env, &urls, NULL);
    keep(env, &lesson, NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valvitec_etfilestream_EtMediaDecoder_add_1decode_1itemsEx(JNIEnv *env, jclass cls, jobjectArray items,
        jstring cache, jstring local, jstring lessonId, jstring courseId, jstring xml, jint index, jobjectArray sections) {
    keep(env, &urls, items);
    keep(env, &lesson, lessonId);
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "keyAvailable", "(Landroid/content/Context;Ljava/lang/String;)V"), context, lessonId);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valvitec_etfilestream_EtMediaDecoder_prepare_1to_1decode_1v(JNIEnv *env, jclass cls, jobject player, jstring lessonId, jstring sectionId) {
    const char *id = (*env)->GetStringUTFChars(env, lessonId, NULL);
    const char *held = lesson ? (*env)->GetStringUTFChars(env, lesson, NULL) : NULL;
    int ok = running && held && !strcmp(id, held);
    char msg[256];
    snprintf(msg, sizeof msg, "lesson %s is not being decoded", id);
    if (held) (*env)->ReleaseStringUTFChars(env, lesson, held);
    (*env)->ReleaseStringUTFChars(env, lessonId, id);
    if (!ok) {
        (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "errorComes", "(Landroid/content/Context;ILjava/lang/String;)V"),
                context, 1, (*env)->NewStringUTF(env, msg));
        return -1;
    }
    (*env)->CallVoidMethod(env, player, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, player), "setDataSource", "(Ljava/lang/String;)V"),
            (*env)->GetObjectArrayElement(env, urls, 0));
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "canPrepared", "(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V"),
            context, lessonId, sectionId);
    return 0;
}
