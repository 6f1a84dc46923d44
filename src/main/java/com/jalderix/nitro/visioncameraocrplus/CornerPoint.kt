/*
 * Holds one corner as an x, y pair of doubles, with value equality and hashing on both
 * coordinates.
 */
package com.jalderix.nitro.visioncameraocrplus

import java.util.Objects

data class CornerPoint(
    val x: Double,
    val y: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CornerPoint) return false
    // Boxed comparison treats NaN as equal to itself and 0.0 as different from -0.0.
    return Objects.deepEquals(x, other.x) && Objects.deepEquals(y, other.y)
  }

  override fun hashCode(): Int {
    return arrayOf(x, y).contentDeepHashCode()
  }

  companion object {
    // Constructs an instance from native code.
    @JvmStatic
    private fun fromCpp(x: Double, y: Double): CornerPoint {
      return CornerPoint(x, y)
    }
  }
}
