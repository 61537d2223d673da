/*
 * Stand-in for libSyncNowJNI, the native watermark detector behind com.pelvivex.syncnow.Core.
 * A plain stand-in: it detects no watermark. It keeps one detector per Core (found by the
 * Core's mJavaInstanceId), checks the configuration on creation and leaves a creation message,
 * appends a line per event to the configuration's log file and the pushed audio to its record
 * file when they are named, answers each pushed buffer (16-bit little-endian PCM) with a quality
 * event giving its signal level and saying the audio bears no watermark, and turns UTC time
 * stamps (seconds since 1970) into dates. pom.xml builds it with the machine's cc into
 * target/libSyncNowJNI.so.
 */
#include <jni.h>
#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define VERSION "SyncNow stand-in 1.0"
#define CONF "com/pelvivex/syncnow/WatermarkDetectorConfiguration$"

typedef struct Detector {
    int id;
    int active;               /* created successfully, not yet released */
    FILE *log, *record;
    char message[512];
    struct Detector *next;
} Detector;

static Detector *detectors = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int instanceId(JNIEnv *env, jobject self) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mJavaInstanceId", "I");
    return (*env)->GetIntField(env, self, f);
}

/* Call with the lock held. */
static Detector *find(int id) {
    Detector *d = detectors;
    while (d != NULL && d->id != id) d = d->next;
    return d;
}

static void logLine(Detector *d, const char *line) {
    if (d->log != NULL) { fprintf(d->log, "%s\n", line); fflush(d->log); }
}

static jobject field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return (*env)->GetObjectField(env, obj, f);
}

/* Opens the file named by the String field, if any; returns 0 and writes the message on failure. */
static int openNamed(JNIEnv *env, jobject extra, const char *name, const char *mode, FILE **out, char *message) {
    jstring path = field(env, extra, name, "Ljava/lang/String;");
    if (path == NULL) return 1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    *out = fopen(p, mode);
    if (*out == NULL) snprintf(message, 512, "%s: cannot open %s %s: %s", VERSION, name, p, strerror(errno));
    (*env)->ReleaseStringUTFChars(env, path, p);
    return *out != NULL;
}

static void deliver(JNIEnv *env, jobject self, const char *method, const char *json) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), method, "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, self, m, s);
    (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jboolean JNICALL Java_com_pelvivex_syncnow_Core_createSyncNowDetectorJni(JNIEnv *env, jobject self, jobject conf, jstring osid) {
    Detector *d = calloc(1, sizeof *d);
    d->id = instanceId(env, self);
    jobject extra = conf == NULL ? NULL : field(env, conf, "extraParameters", "L" CONF "ExtraParameters;");
    jobject algo = conf == NULL ? NULL : field(env, conf, "algorithmParameters", "L" CONF "AlgorithmParameters;");
    if (extra == NULL || algo == NULL) {
        snprintf(d->message, sizeof d->message, "%s: configuration without its %s parameters", VERSION, extra == NULL ? "extra" : "algorithm");
    } else if (openNamed(env, extra, "logFileName", "a", &d->log, d->message)
            && openNamed(env, extra, "recordFileName", "ab", &d->record, d->message)) {
        d->active = 1;
        snprintf(d->message, sizeof d->message, "%s: detector created, no watermark detection", VERSION);
        const char *o = osid == NULL ? NULL : (*env)->GetStringUTFChars(env, osid, NULL);
        char line[600];
        snprintf(line, sizeof line, "%s (device %s)", d->message, o == NULL ? "" : o);
        logLine(d, line);
        if (o != NULL) (*env)->ReleaseStringUTFChars(env, osid, o);
    }
    /* Kept even when creation failed, for its message, until releaseNative. */
    pthread_mutex_lock(&lock);
    d->next = detectors;
    detectors = d;
    pthread_mutex_unlock(&lock);
    return d->active ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_pelvivex_syncnow_Core_getLastCreationMessageJni(JNIEnv *env, jobject self) {
    char message[512] = "";
    pthread_mutex_lock(&lock);
    Detector *d = find(instanceId(env, self));
    if (d != NULL) strcpy(message, d->message);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, message);
}

JNIEXPORT jint JNICALL Java_com_pelvivex_syncnow_Core_releaseNative(JNIEnv *env, jobject self) {
    int id = instanceId(env, self), found = 0;
    pthread_mutex_lock(&lock);
    for (Detector **p = &detectors; *p != NULL;) {
        Detector *d = *p;
        if (d->id != id) { p = &d->next; continue; }
        *p = d->next;
        logLine(d, "released");
        if (d->log != NULL) fclose(d->log);
        if (d->record != NULL) fclose(d->record);
        free(d);
        found = 1;
    }
    pthread_mutex_unlock(&lock);
    return found ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_pelvivex_syncnow_Core_pushAudioBufferJni(JNIEnv *env, jobject self, jbyteArray buffer, jint length, jint javaInstanceId) {
    if (buffer == NULL || length < 0 || length > (*env)->GetArrayLength(env, buffer)) return JNI_FALSE;
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    pthread_mutex_lock(&lock);
    Detector *d = find(javaInstanceId);
    int active = d != NULL && d->active;
    if (active && d->record != NULL) { fwrite(bytes, 1, (size_t)length, d->record); fflush(d->record); }
    pthread_mutex_unlock(&lock);
    double sum = 0;
    int samples = length / 2;
    for (int i = 0; i < samples; i++) {
        short s = (short)((unsigned char)bytes[2 * i] | ((unsigned char)bytes[2 * i + 1] << 8));
        sum += (double)s * s;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    if (!active) return JNI_FALSE;
    /* RMS below -40 dBFS is low, below -20 dBFS medium, else high. */
    double rms = samples > 0 ? sqrt(sum / samples) : 0;
    char json[200];
    snprintf(json, sizeof json, "{\"qualityIndex\":0,\"watermarkEnergy\":0,\"signalEnergy\":%d,\"resampling\":1.0,"
             "\"notWatermarkedAudio\":1,\"discontinuity\":0}", rms < 327.67 ? 0 : rms < 3276.7 ? 1 : 2);
    deliver(env, self, "onQualityJni", json);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelvivex_syncnow_Core_setCurrentMotionJni(JNIEnv *env, jobject self, jint motionType) {
    pthread_mutex_lock(&lock);
    Detector *d = find(instanceId(env, self));
    int ok = d != NULL && d->active && motionType >= 0;
    if (ok) {
        char line[40];
        snprintf(line, sizeof line, "motion %d", motionType);
        logLine(d, line);
    }
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_pelvivex_syncnow_Core_resetHistoricDetection(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Detector *d = find(instanceId(env, self));
    int ok = d != NULL && d->active;
    if (ok) logLine(d, "reset");
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* No watermark is ever detected by the stand-in. */
JNIEXPORT jboolean JNICALL Java_com_pelvivex_syncnow_Core_getWatermarkPresence(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_pelvivex_syncnow_Core_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION);
}

static int utc(double timeStampUTC, struct tm *tm) {
    if (!isfinite(timeStampUTC)) return 0;
    time_t t = (time_t)floor(timeStampUTC);
    return gmtime_r(&t, tm) != NULL;
}

JNIEXPORT jstring JNICALL Java_com_pelvivex_syncnow_Core_translateIntoAbsoluteTimeStringFormat(JNIEnv *env, jobject self, jdouble timeStampUTC) {
    struct tm tm;
    char json[160];
    if (!utc(timeStampUTC, &tm)) return NULL;
    snprintf(json, sizeof json, "{\"year\":%d,\"month\":%d,\"day\":%d,\"hour\":%d,\"minute\":%d,\"second\":%d}",
             tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jstring JNICALL Java_com_pelvivex_syncnow_Core_convertTimeStampToUtcStringFormat(JNIEnv *env, jobject self, jdouble timeStampUTC) {
    struct tm tm;
    char text[64];
    if (!utc(timeStampUTC, &tm)) return NULL;
    strftime(text, sizeof text, "%Y-%m-%dT%H:%M:%SZ", &tm);
    return (*env)->NewStringUTF(env, text);
}
