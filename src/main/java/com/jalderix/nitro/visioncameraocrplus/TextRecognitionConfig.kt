/*
 * Carries the recognition settings (language, an optional scan region, a frame skip threshold and
 * a lightweight-mode flag) that native code hands to Kotlin. equals and hashCode are written out
 * with Objects.deepEquals and contentDeepHashCode. Instances come from native code through the
 * static fromCpp factory.
 */
package com.jalderix.nitro.visioncameraocrplus

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class TextRecognitionConfig(
  val language: String,
  val scanRegion: ScanRegion?,
  val frameSkipThreshold: Double,
  val useLightweightMode: Boolean
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TextRecognitionConfig) return false
    // A null scanRegion equals only another null. The boxed frameSkipThreshold uses Double.equals,
    // so NaN equals NaN while 0.0 and -0.0 differ.
    return Objects.deepEquals(language, other.language) && Objects.deepEquals(scanRegion, other.scanRegion)
      && Objects.deepEquals(frameSkipThreshold, other.frameSkipThreshold)
      && Objects.deepEquals(useLightweightMode, other.useLightweightMode)
  }

  override fun hashCode(): Int {
    // A null scanRegion contributes 0 to the content hash, matching the null handling in equals.
    return arrayOf<Any?>(language, scanRegion, frameSkipThreshold, useLightweightMode).contentDeepHashCode()
  }

  companion object {
    // Factory looked up by name from native code.
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(
      language: String,
      scanRegion: ScanRegion?,
      frameSkipThreshold: Double,
      useLightweightMode: Boolean
    ): TextRecognitionConfig {
      return TextRecognitionConfig(language, scanRegion, frameSkipThreshold, useLightweightMode)
    }
  }
}
