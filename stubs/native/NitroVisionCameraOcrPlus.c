/*
 * Stand-in for libNitroVisionCameraOcrPlus, the module's C++ half built for Android, where a frame
 * pointer is an AHardwareBuffer. Here a frame is what the stand-in camera (StandInCamera.kt) makes:
 * a width, a height and ARGB pixels; this file turns its pointer into an android.graphics.Bitmap.
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>

typedef struct { jint width, height; jint pixels[]; } Frame;

JNIEXPORT jlong JNICALL Java_com_jalderix_nitro_camera_StandInCamera_makeFrame(
    JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height) {
  Frame *frame = malloc(sizeof(Frame) + sizeof(jint) * width * height);
  frame->width = width;
  frame->height = height;
  (*env)->GetIntArrayRegion(env, pixels, 0, width * height, frame->pixels);
  return (jlong) (intptr_t) frame;
}

JNIEXPORT void JNICALL Java_com_jalderix_nitro_camera_StandInCamera_freeFrame(JNIEnv *env, jclass cls, jlong pointer) {
  free((void *) (intptr_t) pointer);
}

JNIEXPORT jobject JNICALL Java_com_jalderix_nitro_visioncameraocrplus_HybridTextRecognizer_bitmapFromBuffer(
    JNIEnv *env, jclass cls, jlong pointer) {
  Frame *frame = (Frame *) (intptr_t) pointer;
  jint size = frame->width * frame->height;
  jintArray pixels = (*env)->NewIntArray(env, size);
  (*env)->SetIntArrayRegion(env, pixels, 0, size, frame->pixels);
  jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
  jobject argb = (*env)->GetStaticObjectField(env, configClass,
      (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
  jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
  jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
      "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
  return (*env)->CallStaticObjectMethod(env, bitmapClass, create, pixels, frame->width, frame->height, argb);
}
