/*
 * Holds one recognized element, meaning its text, bounding frame and corner points.
 */
package com.jalderix.nitro.visioncameraocrplus

import java.util.Objects

data class TextElement(
  val elementText: String,
  val elementFrame: BoundingFrame,
  val elementCornerPoints: Array<CornerPoint>
) {
  // Arrays are compared and hashed by content
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TextElement) return false
    // Two elements with the same text and frame but corner arrays of 4 and 3 points are unequal,
    // while arrays of the same length are compared point by point.
    return Objects.deepEquals(elementText, other.elementText) &&
      Objects.deepEquals(elementFrame, other.elementFrame) &&
      Objects.deepEquals(elementCornerPoints, other.elementCornerPoints)
  }

  override fun hashCode(): Int {
    return arrayOf<Any>(elementText, elementFrame, elementCornerPoints).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    private fun fromCpp(elementText: String, elementFrame: BoundingFrame, elementCornerPoints: Array<CornerPoint>): TextElement {
      return TextElement(elementText, elementFrame, elementCornerPoints)
    }
  }
}
