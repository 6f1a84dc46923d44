/*
 * Loads the NitroVisionCameraOcrPlus native library at most once per process and logs whether the
 * load worked.
 */
package com.jalderix.nitro.visioncameraocrplus

import android.util.Log

/**
 * Loads the native NitroVisionCameraOcrPlus C++ library once.
 */
internal class NitroVisionCameraOcrPlusOnLoad {
  companion object {
    private const val TAG = "NitroVisionCameraOcrPlusOnLoad"
    /**
     * Set only after loadLibrary returns, so a failed attempt leaves it false and a later call
     * tries again.
     */
    private var didLoad = false
    @JvmStatic
    fun initializeNative() {
      if (didLoad) {
        // Already loaded!
        return
      }
      try {
        Log.i(TAG, "Loading NitroVisionCameraOcrPlus C++ library...")
        System.loadLibrary("NitroVisionCameraOcrPlus")
        Log.i(TAG, "Successfully loaded NitroVisionCameraOcrPlus C++ library!")

        didLoad = true
      } catch (e: Error) {
        Log.e(TAG, "Failed to load NitroVisionCameraOcrPlus C++ library! Is it properly installed and linked? " +
                   "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        // Rethrown so the caller still sees the load failure after it has been logged.
        throw e
      }
    }
  }
}
