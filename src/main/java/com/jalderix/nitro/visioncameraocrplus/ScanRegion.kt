/*
 * Describes a rectangle by its left and top edges and its width and height, all as Double.
 */
package com.jalderix.nitro.visioncameraocrplus

import java.util.Objects

data class ScanRegion(
  val left: Double,
  val top: Double,
  val width: Double,
  val height: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ScanRegion) return false
    // deepEquals on boxed Doubles uses Double.equals, so NaN equals NaN while 0.0 and -0.0 count
    // as different.
    return Objects.deepEquals(left, other.left) && Objects.deepEquals(top, other.top) &&
      Objects.deepEquals(width, other.width) && Objects.deepEquals(height, other.height)
  }

  override fun hashCode(): Int {
    // Hashes the same boxed values, which keeps hashCode in step with equals for NaN and -0.0.
    return arrayOf(left, top, width, height).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    private fun fromCpp(left: Double, top: Double, width: Double, height: Double): ScanRegion {
      return ScanRegion(left, top, width, height)
    }
  }
}
