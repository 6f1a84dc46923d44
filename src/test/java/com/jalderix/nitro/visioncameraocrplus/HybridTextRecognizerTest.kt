/*
 * Robolectric tests that drive HybridTextRecognizer through both of its ways in: recognizePhoto on
 * a PNG written to a temp file, and scanFrame through the scan helper, which turns the same kind
 * of Bitmap into a camera frame. picture draws the words at fixed positions, so each test can
 * check how configure changes the result: scan region, frame skipping, lightweight mode,
 * orientation and language. JUnit builds a new test instance for each test method, so every test
 * starts with a fresh recognizer in its default latin configuration.
 */
package com.jalderix.nitro.visioncameraocrplus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import example.scan
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HybridTextRecognizerTest {
  init { NitroVisionCameraOcrPlusPackage() } // the host's package start loads the native half

  private val recognizer = HybridTextRecognizer()

  /** Black words on white, one line each, 800 x 300. */
  private fun picture(vararg lines: String): Bitmap {
    val bitmap = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
    val paint = Paint().apply { textSize = 64f; isAntiAlias = true }
    // Each baseline is 120 pixels below the last, starting at 110. With 64-point capitals, the
    // first line stays above y 150 and the second stays below it. The region test relies on that
    // split.
    lines.forEachIndexed { i, line -> canvas.drawText(line, 40f, 110f + 120f * i, paint) }
    return bitmap
  }

  /**
   * The defaults are a plain latin setup: no region, no skipping, and full line and element
   * detail. Each test passes only the setting it is about.
   */
  private fun configure(language: String = "latin", region: ScanRegion? = null, skip: Double = 0.0, lightweight: Boolean = false) =
    recognizer.configure(TextRecognitionConfig(language, region, skip, lightweight))

  @Test
  fun photoResolvesWithBlocksLinesElementsAndCorners() {
    val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
    photo.outputStream().use { picture("HELLO", "WORLD").compress(Bitmap.CompressFormat.PNG, 100, it) }

    // "portrait" falls to the else branch of upright, so the photo is read unrotated and its boxes
    // are shifted by 0 and 0.
    val result = recognizer.recognizePhoto("file://${photo.path}", "portrait").await()

    assertEquals("HELLO\nWORLD", result.resultText)
    val lines = result.blocks.flatMap { it.lines.asList() }
    assertEquals(listOf("HELLO", "WORLD"), lines.map { it.lineText })
    assertArrayEquals(arrayOf("en"), lines[0].lineLanguages)
    val elements = lines.flatMap { it.elements.asList() }
    assertEquals(listOf("HELLO", "WORLD"), elements.map { it.elementText })
    val frames = result.blocks.map { it.blockFrame } + lines.map { it.lineFrame } + elements.map { it.elementFrame }
    // The center check holds because BoundingFrame takes exactCenterX, which is (left + right) /
    // 2, while x is left and width is right minus left.
    assertTrue(frames.all { it.x >= 0 && it.y >= 0 && it.x + it.width <= 800 && it.y + it.height <= 300 && it.boundingCenterX == it.x + it.width / 2 })
    val corners = result.blocks.map { it.blockCornerPoints } + lines.map { it.lineCornerPoints } + elements.map { it.elementCornerPoints }
    // Every set must have four corners. A box without corner points would show up here as an empty
    // array, because corners maps null to no points.
    assertTrue(corners.all { it.size == 4 })
  }

  @Test
  fun cameraFrameReadsTheSameTextAsThePhoto() {
    assertEquals("HELLO\nWORLD", recognizer.scan(picture("HELLO", "WORLD")).resultText)
  }

  @Test
  fun unreadablePhotoRejectsNamingTheUri() {
    // The path has no file scheme, but Uri.parse still yields it as the path. decodeFile then
    // returns null, and the IllegalArgumentException message carries the uri unchanged.
    val error = runCatching { recognizer.recognizePhoto("/no/such/photo.png", "portrait").await() }.exceptionOrNull()
    assertTrue(error?.message.orEmpty().contains("/no/such/photo.png"))
  }

  @Test
  fun scanRegionReadsOnlyItsWordInWholeFrameCoordinates() {
    // On the 800 x 300 frame, left 0, top 50, width 100 and height 50 become Rect(0, 150, 800,
    // 300). The crop therefore holds only the second line.
    configure(region = ScanRegion(0.0, 50.0, 100.0, 50.0))
    val result = recognizer.scan(picture("HELLO", "WORLD"))
    assertEquals("WORLD", result.resultText)
    // The crop starts at y 150, so a y above 150 shows that recognize added the crop's top back
    // into whole-frame coordinates.
    assertTrue(result.blocks[0].blockFrame.y > 150)
  }

  @Test
  fun framesAfterAScanAreSkippedUpToTheThreshold() {
    // A skip of 2.0 becomes frameSkipThreshold 2. After the first scan, framesToSkip is 2, so the
    // next two calls return that same object without reading their frames, and the third call
    // scans again.
    configure(skip = 2.0)
    val first = recognizer.scan(picture("HELLO"))
    assertSame(first, recognizer.scan(picture("WORLD")))
    assertSame(first, recognizer.scan(picture("WORLD")))
    assertEquals("WORLD", recognizer.scan(picture("WORLD")).resultText)
  }

  @Test
  fun lightweightModeGivesBlocksWithoutLines() {
    // In lightweight mode, recognize keeps the block text and boxes but gives each block an empty
    // lines array.
    configure(lightweight = true)
    val result = recognizer.scan(picture("HELLO"))
    assertEquals("HELLO", result.blocks.single().blockText)
    assertEquals(0, result.blocks.single().lines.size)
  }

  @Test
  fun orientationTurnsTheFrameUpright() {
    val upright = picture("HELLO")
    // Rotating by -90 degrees gives a 300 x 800 frame lying on its side. "landscape-right" makes
    // upright turn it 90 degrees clockwise, back to 800 x 300.
    val turned = Bitmap.createBitmap(upright, 0, 0, 800, 300, android.graphics.Matrix().apply { setRotate(-90f) }, true)
    assertEquals("HELLO", recognizer.scan(turned, "landscape-right").resultText)
  }

  @Test
  fun nonLatinLanguageThrowsNamingItAndLatinStays() {
    // configure creates the new client before it closes the old one. When creating the japanese
    // client throws, recognizer still holds the open latin client, so the scan that follows still
    // reads.
    val error = runCatching { configure("japanese") }.exceptionOrNull()
    assertTrue(error is IllegalStateException && error.message.orEmpty().endsWith("Requested language: japanese"))
    assertEquals("HELLO", recognizer.scan(picture("HELLO")).resultText)
  }
}
