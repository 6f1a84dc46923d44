/* Stand-in for ML Kit's InputImage (see ../text/TextRecognizer.kt): a Bitmap and the clockwise rotation that makes it upright. */
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
  companion object {
    @JvmStatic fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
  }
}
