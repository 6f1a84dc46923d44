/*
 * Declares the TextRecognizer contract that a Kotlin subclass fills in: configure it, scan a
 * camera frame synchronously, or recognize a photo by URI through a Promise. Native code calls in
 * through the annotated methods, which are kept from stripping so that JNI can still find them by
 * name.
 */
package com.jalderix.nitro.visioncameraocrplus

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class representing the TextRecognizer HybridObject.
 * Implement this abstract class to create Kotlin-based instances of TextRecognizer.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName"
)
abstract class HybridTextRecognizerSpec: HybridObject() {
  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject TextRecognizer]"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun configure(config: TextRecognitionConfig): Unit
  // Entry point for C++, which passes the buffer pointer as a signed Long
  @DoNotStrip
  @Keep
  private fun scanFrame_cxx(nativeBufferPointer: Long, orientation: String): RecognizedText {
    // C++ hands the pointer over as a signed Long, and toULong keeps the same 64 bits, so -1L
    // arrives as 18446744073709551615.
    return scanFrame(nativeBufferPointer.toULong(), orientation)
  }
  @DoNotStrip
  @Keep
  abstract fun recognizePhoto(uri: String, orientation: String): Promise<RecognizedText>

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
  
  /**
   * It carries no keep annotations because native code reaches it only through scanFrame_cxx.
   */
  abstract fun scanFrame(nativeBufferPointer: ULong, orientation: String): RecognizedText

  // CxxPart
  @DoNotStrip
  @Keep
  protected open class CxxPart(javaPart: HybridTextRecognizerSpec): HybridObject.CxxPart(javaPart) {
    protected external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridTextRecognizerSpec"
  }
}
