/*
 * libnative: the native copy of the browsing history that jni.NativeManager feeds.
 * initNativeQueryData replaces the copy with the JSON list HistoryManager sends after each
 * change; addItem appends one visit to it. getKey/getIv/addressInput are not implemented.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

typedef struct Item {
    char *title;
    char *url;
    int src;
    jlong ts;
    struct Item *next;
} Item;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *data_dir = NULL;   /* the app's files dir, kept by init */
static char *query_data[4];     /* one JSON copy per tag (MODE_0..MODE_3) */
static Item *items[4];          /* visits added since the last full copy */

static char *copy_utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void free_items(int tag) {
    Item *it = items[tag];
    while (it) {
        Item *n = it->next;
        free(it->title);
        free(it->url);
        free(it);
        it = n;
    }
    items[tag] = NULL;
}

JNIEXPORT void JNICALL Java_com_syderex_browser_jni_NativeManager_init(JNIEnv *env, jclass cls, jobject context) {
    jclass ctxCls = (*env)->GetObjectClass(env, context);
    jmethodID getFilesDir = (*env)->GetMethodID(env, ctxCls, "getFilesDir", "()Ljava/io/File;");
    jobject dir = getFilesDir ? (*env)->CallObjectMethod(env, context, getFilesDir) : NULL;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (dir == NULL) return;
    jmethodID getPath = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    pthread_mutex_lock(&lock);
    free(data_dir);
    data_dir = copy_utf(env, path);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syderex_browser_jni_NativeManager_initNativeQueryData(JNIEnv *env, jclass cls, jint tag, jstring json) {
    if (tag < 0 || tag > 3) return;
    char *copy = copy_utf(env, json);
    pthread_mutex_lock(&lock);
    free(query_data[tag]);
    query_data[tag] = copy;
    free_items(tag);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syderex_browser_jni_NativeManager_addItem(JNIEnv *env, jclass cls, jint tag, jbyteArray name, jstring url, jint src, jlong ts) {
    if (tag < 0 || tag > 3) return;
    Item *it = calloc(1, sizeof(Item));
    if (it == NULL) return;
    if (name != NULL) {
        jsize len = (*env)->GetArrayLength(env, name);
        it->title = calloc((size_t) len + 1, 1);
        if (it->title) (*env)->GetByteArrayRegion(env, name, 0, len, (jbyte *) it->title);
    }
    it->url = copy_utf(env, url);
    it->src = src;
    it->ts = ts;
    pthread_mutex_lock(&lock);
    it->next = items[tag];
    items[tag] = it;
    pthread_mutex_unlock(&lock);
}
