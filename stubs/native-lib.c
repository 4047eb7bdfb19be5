/* Stand-in for the app's native library "native-lib" (MainActivity.GetJniurl).
 * GetJniurl answers with the config server address that this machine's setting gives: the
 * system property labtrial.config.url, else the environment variable LABTRIAL_CONFIG_URL, else "". */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_solvazo_labtrial_MainActivity_GetJniurl(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "labtrial.config.url"));
    if (value != NULL) return value;
    const char *url = getenv("LABTRIAL_CONFIG_URL");
    return (*env)->NewStringUTF(env, url ? url : "");
}
