/* Stand-in for ML Kit's recognition result (see TextRecognizer.kt). */
package com.google.mlkit.vision.text

import android.graphics.Point
import android.graphics.Rect

class Text internal constructor(val text: String, val textBlocks: List<TextBlock>) {
  /**
   * Here the corner points are the four corners of the bounding box. Real ML Kit reports the
   * text's own corners, which may be tilted.
   */
  open class TextBase internal constructor(val text: String, val boundingBox: Rect?) {
    /** Clockwise from the top left. */
    val cornerPoints: Array<Point>?
      get() = boundingBox?.run { arrayOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom)) }
  }

  class TextBlock internal constructor(text: String, boundingBox: Rect?, val lines: List<Line>) : TextBase(text, boundingBox)

  class Line internal constructor(text: String, boundingBox: Rect?, val recognizedLanguage: String, val elements: List<Element>) :
    TextBase(text, boundingBox)

  class Element internal constructor(text: String, boundingBox: Rect?) : TextBase(text, boundingBox)
}
