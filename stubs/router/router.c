/* Stand-in for the EMS host's native router (aims.ems.router): prints each message it is handed. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_cn_com_selmetix_aims_cfets_cstp_dao_DaoHelper_onCallRouter(
        JNIEnv *env, jobject self, jstring msgType, jstring msg)
{
    const char *type = (*env)->GetStringUTFChars(env, msgType, NULL);
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    const char *c;
    printf("router: msgType=%s msg=", type);
    for (c = text; *c; c++) {
        putchar(*c == '\001' ? '|' : *c); /* SOH field separators shown as | */
    }
    putchar('\n');
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, msg, text);
    (*env)->ReleaseStringUTFChars(env, msgType, type);
}
