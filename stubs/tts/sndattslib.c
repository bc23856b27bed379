/*
 * Stand-in for the speech engine library "sndattslib" (libsndattslib.so) that
 * snda.in.ttslib.NativeMethod loads and that can't be had here. It implements the 7 native methods
 * of NativeMethod and hands the synthesis to Debian's espeak-ng (libespeak-ng-dev):
 *   TtsConstruct  fails unless the language data file and the voice font file exist;
 *   TtsSpeak      synthesises the whole text, converted to the asked sample rate (16 kHz mono 16-bit);
 *   TtsNextBuffer fills the buffer and returns 1, 0 while nothing is ready yet, 2 when all is handed out
 *                 (the last buffer is padded with silence);
 *   TtsStop, TtsPause, TtsResume, TtsDestruct.
 * The language data memory path is not needed here. The Maven build compiles this file with gcc into
 * target/libsndattslib.so (pom.xml, exec-maven-plugin).
 */
#include <jni.h>
#include <espeak-ng/speak_lib.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int espeakRate;          /* espeak-ng's own sample rate, 0 until initialised */
static int outRate;             /* the sample rate the caller asked for */
static int ready;               /* TtsConstruct succeeded */
static int done;                /* the last TtsSpeak has finished (or was stopped) */
static int stopped;
static int paused;
static short *pcm;              /* synthesised samples at outRate */
static size_t len, cap, pos;
static double prev;             /* last espeak sample, for the linear interpolation */
static long received, produced;

static void push(double sample)
{
    if (len == cap)
    {
        cap = cap ? cap * 2 : 16000;
        pcm = realloc(pcm, cap * sizeof(short));
    }
    pcm[len++] = (short) (sample > 32767 ? 32767 : sample < -32768 ? -32768 : sample);
}

/* Receives espeak-ng's samples and resamples them to outRate. Returning 1 aborts the synthesis. */
static int onSamples(short *wav, int count, espeak_EVENT *events)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; wav != NULL && i < count && !stopped; i++)
    {
        double cur = wav[i];
        double at;
        while ((at = (double) produced * espeakRate / outRate) <= received)
        {
            push(prev + (cur - prev) * (at - (received - 1)));
            produced++;
        }
        prev = cur;
        received++;
    }
    int abort = stopped;
    pthread_mutex_unlock(&lock);
    return abort;
}

static void reset(void)
{
    len = pos = 0;
    prev = 0;
    received = produced = 0;
    done = stopped = paused = 0;
}

JNIEXPORT jboolean JNICALL Java_snda_in_ttslib_NativeMethod_TtsConstruct(JNIEnv *env, jobject self,
        jstring langdataFile, jstring voicefontFile, jstring langdataMemory, jint sampleRate, jint sampleBits)
{
    const char *lang = langdataFile ? (*env)->GetStringUTFChars(env, langdataFile, NULL) : NULL;
    const char *font = voicefontFile ? (*env)->GetStringUTFChars(env, voicefontFile, NULL) : NULL;
    int found = lang && font && access(lang, R_OK) == 0 && access(font, R_OK) == 0;
    if (lang)
        (*env)->ReleaseStringUTFChars(env, langdataFile, lang);
    if (font)
        (*env)->ReleaseStringUTFChars(env, voicefontFile, font);

    pthread_mutex_lock(&lock);
    ready = 0;
    if (found && espeakRate == 0)
    {
        int rate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 0, NULL, espeakINITIALIZE_DONT_EXIT);
        if (rate > 0)
        {
            espeak_SetSynthCallback(onSamples);
            espeak_SetVoiceByName("cmn");
            espeakRate = rate;
        }
    }
    if (found && espeakRate > 0 && sampleRate > 0)
    {
        outRate = sampleRate;
        reset();
        ready = 1;
    }
    jboolean ok = ready;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_snda_in_ttslib_NativeMethod_TtsDestruct(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    ready = 0;
    stopped = 1;
    free(pcm);
    pcm = NULL;
    len = cap = pos = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_snda_in_ttslib_NativeMethod_TtsSpeak(JNIEnv *env, jobject self, jstring text)
{
    pthread_mutex_lock(&lock);
    int ok = ready && text != NULL;
    if (ok)
        reset();
    pthread_mutex_unlock(&lock);
    if (!ok)
        return JNI_FALSE;

    const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
    espeak_ERROR err = espeak_Synth(utf, strlen(utf) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, text, utf);

    pthread_mutex_lock(&lock);
    done = 1;
    pthread_mutex_unlock(&lock);
    return err == EE_OK;
}

JNIEXPORT jint JNICALL Java_snda_in_ttslib_NativeMethod_TtsNextBuffer(JNIEnv *env, jobject self, jshortArray buffer)
{
    jint ret = 0;
    jsize size = (*env)->GetArrayLength(env, buffer);
    pthread_mutex_lock(&lock);
    size_t avail = len - pos;
    if (!ready || stopped || (done && avail == 0))
    {
        ret = 2;
    }
    else if (!paused && (avail >= (size_t) size || (done && avail > 0)))
    {
        jsize n = avail < (size_t) size ? (jsize) avail : size;
        (*env)->SetShortArrayRegion(env, buffer, 0, n, pcm + pos);
        if (n < size)
        {
            short *silence = calloc(size - n, sizeof(short));
            (*env)->SetShortArrayRegion(env, buffer, n, size - n, silence);
            free(silence);
        }
        pos += n;
        ret = 1;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_snda_in_ttslib_NativeMethod_TtsStop(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    stopped = 1;
    pos = len;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_snda_in_ttslib_NativeMethod_TtsPause(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    paused = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_snda_in_ttslib_NativeMethod_TtsResume(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    paused = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}
