/*
 * Holds a rectangle's center, height, width, x and y as doubles, with equality and hashing built
 * from all six fields.
 */
package com.jalderix.nitro.visioncameraocrplus

import java.util.Objects

data class BoundingFrame(
    val boundingCenterX: Double,
    val boundingCenterY: Double,
    val height: Double,
    val width: Double,
    val x: Double,
    val y: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BoundingFrame) return false
    // Each field is boxed and compared with Double.equals, so NaN matches NaN while 0.0 and -0.0
    // differ, unlike == on primitive doubles.
    return Objects.deepEquals(boundingCenterX, other.boundingCenterX) &&
        Objects.deepEquals(boundingCenterY, other.boundingCenterY) &&
        Objects.deepEquals(height, other.height) &&
        Objects.deepEquals(width, other.width) &&
        Objects.deepEquals(x, other.x) &&
        Objects.deepEquals(y, other.y)
  }

  override fun hashCode(): Int {
    // Hashes the same six boxed values, so frames that are equal under equals always get the same
    // hash code.
    return arrayOf(boundingCenterX, boundingCenterY, height, width, x, y).contentDeepHashCode()
  }

  companion object {
    // Constructs an instance from native code.
    @JvmStatic
    private fun fromCpp(boundingCenterX: Double, boundingCenterY: Double, height: Double, width: Double, x: Double, y: Double): BoundingFrame {
      return BoundingFrame(boundingCenterX, boundingCenterY, height, width, x, y)
    }
  }
}
