/*
 * Stand-in for ML Kit text recognition: the served engine is Android native code that cannot load
 * on this JVM, so the recognizer hands each picture to Debian's tesseract-ocr (English model) and
 * builds blocks, lines and words from its TSV output.
 */
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable
import java.io.File
import java.util.concurrent.Executors

object TextRecognition {
  @JvmStatic
  fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class TextRecognizer internal constructor() : Closeable {
  private val worker = Executors.newSingleThreadExecutor()

  fun process(image: InputImage): Task<Text> = Tasks.call(worker) {
    val bitmap = image.bitmap.takeIf { image.rotationDegrees == 0 } ?: image.bitmap.let {
      Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { setRotate(image.rotationDegrees.toFloat()) }, true)
    }
    val png = File.createTempFile("ocr", ".png")
    try {
      png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
      val tesseract = ProcessBuilder("tesseract", png.path, "-", "-l", "eng", "tsv")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
      val tsv = tesseract.inputStream.bufferedReader().readText()
      check(tesseract.waitFor() == 0) { "tesseract failed" }
      parse(tsv)
    } finally {
      png.delete()
    }
  }

  override fun close() = worker.shutdown()

  /** Rows: level, page, block, paragraph, line, word, left, top, width, height, conf, text; words are level 5. */
  private fun parse(tsv: String): Text {
    val words = tsv.lines().map { it.split('\t') }.filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
    val blocks = words.groupBy { it[2] }.values.map { blockWords ->
      val lines = blockWords.groupBy { it[3] to it[4] }.values.map { lineWords ->
        val elements = lineWords.map {
          val (left, top, width, height) = it.subList(6, 10).map(String::toInt)
          Text.Element(it[11], Rect(left, top, left + width, top + height))
        }
        Text.Line(elements.joinToString(" ") { it.text }, union(elements), "en", elements)
      }
      Text.TextBlock(lines.joinToString("\n") { it.text }, union(lines), lines)
    }
    return Text(blocks.joinToString("\n") { it.text }, blocks)
  }

  private fun union(parts: List<Text.TextBase>) = Rect().apply { parts.forEach { union(it.boundingBox!!) } }
}
