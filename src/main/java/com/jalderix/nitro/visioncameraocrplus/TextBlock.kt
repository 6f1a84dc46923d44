/*
 * Holds one recognized block, meaning its text, bounding frame, corner points and lines, with
 * equality that looks inside the arrays.
 */
package com.jalderix.nitro.visioncameraocrplus

import java.util.Objects

data class TextBlock(
  val blockText: String,
  val blockFrame: BoundingFrame,
  val blockCornerPoints: Array<CornerPoint>,
  val lines: Array<TextLine>
) {
  // Arrays are compared and hashed by content
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TextBlock) return false
    // deepEquals compares arrays element by element, so blocks built from separate but equal
    // CornerPoint and TextLine arrays count as equal, where the data-class default would compare
    // the arrays by reference.
    return Objects.deepEquals(blockText, other.blockText) && Objects.deepEquals(blockFrame, other.blockFrame) &&
      Objects.deepEquals(blockCornerPoints, other.blockCornerPoints) && Objects.deepEquals(lines, other.lines)
  }

  override fun hashCode(): Int {
    // The explicit Any type lets one array hold the mixed fields, and contentDeepHashCode walks
    // into the nested arrays.
    return arrayOf<Any>(blockText, blockFrame, blockCornerPoints, lines).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    private fun fromCpp(blockText: String, blockFrame: BoundingFrame, blockCornerPoints: Array<CornerPoint>, lines: Array<TextLine>): TextBlock {
      return TextBlock(blockText, blockFrame, blockCornerPoints, lines)
    }
  }
}
