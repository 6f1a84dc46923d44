/*
 * Holds one recognized line of text with its bounding frame, corner points, language codes and
 * per-element results, passed between native code and Kotlin. Equality and hashing are written out
 * so that arrays are compared by content rather than by reference, as a data class would do by
 * default. Native code creates instances through the static factory in the companion object.
 */
package com.jalderix.nitro.visioncameraocrplus

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class TextLine(
  val lineText: String,
  val lineFrame: BoundingFrame,
  val lineCornerPoints: Array<CornerPoint>,
  val lineLanguages: Array<String>,
  val elements: Array<TextElement>
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TextLine) return false
    // Objects.deepEquals compares arrays element by element, so two lines holding separate but
    // equal corner-point, language or element arrays are equal.
    return Objects.deepEquals(lineText, other.lineText) && Objects.deepEquals(lineFrame, other.lineFrame)
      && Objects.deepEquals(lineCornerPoints, other.lineCornerPoints)
      && Objects.deepEquals(lineLanguages, other.lineLanguages) && Objects.deepEquals(elements, other.elements)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode hashes the arrays by content, which keeps hashCode consistent with the
    // deep equals above.
    return arrayOf<Any?>(lineText, lineFrame, lineCornerPoints, lineLanguages, elements).contentDeepHashCode()
  }

  companion object {
    // Factory looked up by name from native code.
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(
      lineText: String,
      lineFrame: BoundingFrame,
      lineCornerPoints: Array<CornerPoint>,
      lineLanguages: Array<String>,
      elements: Array<TextElement>
    ): TextLine {
      return TextLine(lineText, lineFrame, lineCornerPoints, lineLanguages, elements)
    }
  }
}
