/*
 * Stand-in for the camera that hands frames to the module: it makes a frame in native memory from
 * ARGB pixels (see native/NitroVisionCameraOcrPlus.c) and gives its pointer, as a device gives an
 * AHardwareBuffer's. The native library must be loaded first (the package does that).
 */
package com.jalderix.nitro.camera

object StandInCamera {
  @JvmStatic external fun makeFrame(pixels: IntArray, width: Int, height: Int): Long

  @JvmStatic external fun freeFrame(pointer: Long)
}
