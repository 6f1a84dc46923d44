/*
 * Holds the result of one recognition: the full text plus an array of TextBlock.
 */
package com.jalderix.nitro.visioncameraocrplus

import java.util.Objects

data class RecognizedText(
  val resultText: String,
  val blocks: Array<TextBlock>
) {
  // Arrays are compared and hashed by content
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RecognizedText) return false
    return Objects.deepEquals(resultText, other.resultText) && Objects.deepEquals(blocks, other.blocks)
  }

  override fun hashCode(): Int {
    // Hashes the array by content to match equals, so two results with equal blocks in distinct
    // arrays get the same hash.
    return arrayOf(resultText, blocks).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    private fun fromCpp(resultText: String, blocks: Array<TextBlock>): RecognizedText {
      return RecognizedText(resultText, blocks)
    }
  }
}
