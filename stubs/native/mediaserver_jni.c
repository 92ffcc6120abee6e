/*
 * Stand-in for the native media server behind com.jalvelia.mediaserver.MediaServer
 * (libmediaserver_jni). It runs no server: it keeps the path given to init and builds the
 * addresses under it that the stub server of stubs/server answers (meta, media, action).
 * Only the natives the app calls are here: init, start, buildMetaURI, buildMediaURI,
 * getActionURI.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *base_path;

/* Appends the UTF-8 bytes of one code point, each byte percent-encoded unless unreserved. */
static size_t put_encoded(char *out, unsigned long cp)
{
    unsigned char bytes[4];
    size_t n, i, len = 0;

    if (cp < 0x80) {
        bytes[0] = (unsigned char) cp;
        n = 1;
    } else if (cp < 0x800) {
        bytes[0] = 0xC0 | (cp >> 6);
        bytes[1] = 0x80 | (cp & 0x3F);
        n = 2;
    } else if (cp < 0x10000) {
        bytes[0] = 0xE0 | (cp >> 12);
        bytes[1] = 0x80 | ((cp >> 6) & 0x3F);
        bytes[2] = 0x80 | (cp & 0x3F);
        n = 3;
    } else {
        bytes[0] = 0xF0 | (cp >> 18);
        bytes[1] = 0x80 | ((cp >> 12) & 0x3F);
        bytes[2] = 0x80 | ((cp >> 6) & 0x3F);
        bytes[3] = 0x80 | (cp & 0x3F);
        n = 4;
    }
    for (i = 0; i < n; i++) {
        unsigned char c = bytes[i];
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '-' || c == '_' || c == '.' || c == '~') {
            out[len++] = (char) c;
        } else {
            len += sprintf(out + len, "%%%02X", c);
        }
    }
    return len;
}

/* Returns base_path + middle + the percent-encoded url + tail, as a new Java string. */
static jstring build(JNIEnv *env, const char *middle, jstring url, const char *tail)
{
    const char *base = base_path != NULL ? base_path : "";
    jsize n = (*env)->GetStringLength(env, url);
    jchar *chars = malloc((n + 1) * sizeof(jchar));
    char *out = malloc(strlen(base) + strlen(middle) + strlen(tail) + 12 * (size_t) n + 1);
    size_t len;
    jsize i;
    jstring result;

    (*env)->GetStringRegion(env, url, 0, n, chars);
    len = sprintf(out, "%s%s", base, middle);
    for (i = 0; i < n; i++) {
        unsigned long cp = chars[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && chars[i + 1] >= 0xDC00 && chars[i + 1] < 0xE000) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        }
        len += put_encoded(out + len, cp);
    }
    strcpy(out + len, tail);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    free(chars);
    return result;
}

JNIEXPORT void JNICALL
Java_com_jalvelia_mediaserver_MediaServer_init(JNIEnv *env, jclass cls, jstring path, jint port)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    free(base_path);
    base_path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL
Java_com_jalvelia_mediaserver_MediaServer_start(JNIEnv *env, jclass cls)
{
    /* Nothing to start: the stub server answers the addresses built here. */
}

JNIEXPORT jstring JNICALL
Java_com_jalvelia_mediaserver_MediaServer_buildMetaURI(JNIEnv *env, jclass cls, jstring source)
{
    return build(env, "mediaserver/meta?url=", source, "");
}

JNIEXPORT jstring JNICALL
Java_com_jalvelia_mediaserver_MediaServer_buildMediaURI(JNIEnv *env, jclass cls, jstring source, jint index)
{
    char tail[32];
    sprintf(tail, "&quality=%d", (int) index);
    return build(env, "mediaserver/media?url=", source, tail);
}

JNIEXPORT jstring JNICALL
Java_com_jalvelia_mediaserver_MediaServer_getActionURI(JNIEnv *env, jclass cls)
{
    char *out = malloc(strlen(base_path != NULL ? base_path : "") + sizeof "mediaserver/action");
    jstring result;

    sprintf(out, "%smediaserver/action", base_path != NULL ? base_path : "");
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
