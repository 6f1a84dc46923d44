/*
 * Implements TextRecognizer on ML Kit. configure picks the recognizer and the frame settings;
 * scanFrame reads a camera frame on the frame thread, cropped to the scan region and skipping
 * frames after each scan; recognizePhoto reads a photo file through a Promise. Pictures are turned
 * upright by the orientation (the clockwise rotation that makes them so) before recognition.
 */
package com.jalderix.nitro.visioncameraocrplus

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.jalderix.nitro.core.Promise

class HybridTextRecognizer : HybridTextRecognizerSpec() {
    private var recognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    private var scanRegion: ScanRegion? = null
    private var frameSkipThreshold = 0
    private var useLightweightMode = false
    private var framesToSkip = 0
    private var lastResult: RecognizedText? = null

    /** A language that has no recognizer throws, and the one in use stays. */
    override fun configure(config: TextRecognitionConfig) {
        val next = if (config.language == "latin") TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        else NonLatinTextRecognizerFactory.create(config.language)
        recognizer.close()
        recognizer = next
        scanRegion = config.scanRegion
        frameSkipThreshold = config.frameSkipThreshold.toInt()
        useLightweightMode = config.useLightweightMode
    }

    /** After a scan, the next frameSkipThreshold frames return its result unscanned. */
    override fun scanFrame(nativeBufferPointer: ULong, orientation: String): RecognizedText {
        val last = lastResult
        if (last != null && framesToSkip > 0) {
            framesToSkip--
            return last
        }
        val frame = upright(bitmapFromBuffer(nativeBufferPointer.toLong()), orientation)
        // The scan region is in percent of the upright frame; results stay in whole-frame coordinates.
        val region = Rect(0, 0, frame.width, frame.height)
        scanRegion?.let {
            region.intersect(
                (it.left * frame.width / 100).toInt(), (it.top * frame.height / 100).toInt(),
                ((it.left + it.width) * frame.width / 100).toInt(), ((it.top + it.height) * frame.height / 100).toInt()
            )
        }
        val crop = Bitmap.createBitmap(frame, region.left, region.top, region.width(), region.height())
        return recognize(crop, region.left, region.top).also {
            lastResult = it
            framesToSkip = frameSkipThreshold
        }
    }

    override fun recognizePhoto(uri: String, orientation: String): Promise<RecognizedText> = Promise.async {
        val photo = BitmapFactory.decodeFile(Uri.parse(uri).path) ?: throw IllegalArgumentException("Cannot read the photo at $uri")
        recognize(upright(photo, orientation), 0, 0)
    }

    private fun upright(bitmap: Bitmap, orientation: String): Bitmap {
        val degrees = when (orientation) {
            "landscape-right" -> 90f
            "portrait-upside-down" -> 180f
            "landscape-left" -> 270f
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { setRotate(degrees) }, true)
    }

    /** Must run off the main thread; dx and dy move each box from the picture into the frame. */
    private fun recognize(picture: Bitmap, dx: Int, dy: Int): RecognizedText {
        val text = Tasks.await(recognizer.process(InputImage.fromBitmap(picture, 0)))
        fun frame(box: Rect?) = Rect(box ?: Rect()).run {
            offset(dx, dy)
            BoundingFrame(exactCenterX().toDouble(), exactCenterY().toDouble(), height().toDouble(), width().toDouble(), left.toDouble(), top.toDouble())
        }
        fun corners(points: Array<Point>?) = points.orEmpty().map { CornerPoint((it.x + dx).toDouble(), (it.y + dy).toDouble()) }.toTypedArray()
        val blocks = text.textBlocks.map { block ->
            val lines = if (useLightweightMode) emptyList() else block.lines.map { line ->
                val elements = line.elements.map { TextElement(it.text, frame(it.boundingBox), corners(it.cornerPoints)) }
                TextLine(line.text, frame(line.boundingBox), corners(line.cornerPoints), arrayOf(line.recognizedLanguage), elements.toTypedArray())
            }
            TextBlock(block.text, frame(block.boundingBox), corners(block.cornerPoints), lines.toTypedArray())
        }
        return RecognizedText(text.text, blocks.toTypedArray())
    }

    companion object {
        /** In the native library: the frame behind the pointer as a Bitmap. */
        @JvmStatic
        private external fun bitmapFromBuffer(pointer: Long): Bitmap
    }
}
