/* Stand-in for the Unity engine's native libraries: built as both libmono.so and libgdmo.so. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_galdavik_dungeonstriker_DSActivity_initreadFromAssets(JNIEnv *env, jobject activity, jobject assetManager)
{
}
