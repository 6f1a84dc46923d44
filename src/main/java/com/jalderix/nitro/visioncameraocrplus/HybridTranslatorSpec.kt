/*
 * Declares the Translator contract: translate text between two language codes, and remove a
 * language model, both asynchronously through Promise. A subclass such as HybridTranslator
 * supplies the bodies, and createCxxPart pairs each instance with its native counterpart.
 */
package com.jalderix.nitro.visioncameraocrplus

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class representing the Translator HybridObject.
 * Implement this abstract class to create Kotlin-based instances of Translator.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName"
)
abstract class HybridTranslatorSpec: HybridObject() {
  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    return "[HybridObject Translator]"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun translate(text: String, from: String, to: String): Promise<String>
  @DoNotStrip
  @Keep
  abstract fun removeLanguageModel(languageCode: String): Promise<Boolean>

  /**
   * Builds the CxxPart that links this Kotlin object to its native half, so subclasses get this
   * without overriding it.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  // CxxPart
  @DoNotStrip
  @Keep
  protected open class CxxPart(javaPart: HybridTranslatorSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Its body lives in the native library, so that library must be loaded before initHybrid is
     * called.
     */
    protected external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridTranslatorSpec"
  }
}
