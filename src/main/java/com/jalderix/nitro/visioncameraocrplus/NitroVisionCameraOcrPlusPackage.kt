/*
 * Hooks the library into React Native so that initializing the package pulls in the native code.
 */
package com.jalderix.nitro.visioncameraocrplus

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

class NitroVisionCameraOcrPlusPackage : BaseReactPackage() {
  /**
   * Returns null for every name, and the info provider below yields an empty map, so React finds
   * no bridge module here.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider { HashMap() }

  companion object {
    init {
      // Load the native C++ library when this package class is initialized
      NitroVisionCameraOcrPlusOnLoad.initializeNative()
    }
  }
}
