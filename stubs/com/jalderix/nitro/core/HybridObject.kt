/*
 * Stand-in for Nitro's Kotlin core: Nitro is the host that creates hybrid objects and pairs each with
 * its C++ half through createCxxPart, which this build never calls (that half is not here).
 */
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  protected abstract fun createCxxPart(): CxxPart

  abstract class CxxPart(javaPart: HybridObject) {
    protected abstract fun initHybrid(): HybridData
  }
}
