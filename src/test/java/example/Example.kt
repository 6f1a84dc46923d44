/*
 * The start: plays the host of both modules (React Native, Nitro, Expo and the app's JavaScript)
 * and nothing more, on the input given on the command line (see README):
 * -Dphoto=FILE.png -Dmessage=TEXT -Dlanguage=latin -Dregion=left,top,width,height
 */
package example

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import com.jalderix.nitro.camera.StandInCamera
import com.jalderix.nitro.visioncameraocrplus.HybridTextRecognizer
import com.jalderix.nitro.visioncameraocrplus.HybridTextRecognizerSpec
import com.jalderix.nitro.visioncameraocrplus.HybridTranslator
import com.jalderix.nitro.visioncameraocrplus.NitroVisionCameraOcrPlusPackage
import com.jalderix.nitro.visioncameraocrplus.RecognizedText
import com.jalderix.nitro.visioncameraocrplus.ScanRegion
import com.jalderix.nitro.visioncameraocrplus.TextRecognitionConfig
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.tebiyunearby.TebiyuNearbyModule
import java.util.concurrent.CompletableFuture
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** As the native half does: the picture becomes the stand-in camera's frame, scanned on a frame thread. */
fun HybridTextRecognizer.scan(picture: Bitmap, orientation: String = "portrait"): RecognizedText {
  // getPixels copies the picture row by row, with a stride equal to its width, into one ARGB int
  // per pixel. makeFrame receives that array along with the width and height.
  val pixels = IntArray(picture.width * picture.height)
  picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
  val frame = StandInCamera.makeFrame(pixels, picture.width, picture.height)
  // The lookup goes by reflection to the method on HybridTextRecognizerSpec that takes the frame
  // as a Long and the orientation as a String. isAccessible lets the call through even if that
  // method is not public.
  val scanFrameCxx = HybridTextRecognizerSpec::class.java.getDeclaredMethod("scanFrame_cxx", Long::class.java, String::class.java)
  scanFrameCxx.isAccessible = true
  try {
    // supplyAsync runs the scan on a pool thread rather than the test thread, because recognize
    // blocks on Tasks.await. get rethrows any failure wrapped in an ExecutionException.
    return CompletableFuture.supplyAsync { scanFrameCxx.invoke(this, frame, orientation) as RecognizedText }.get()
  } finally {
    // The frame is freed in finally, so it is released whether the scan returns or throws.
    StandInCamera.freeFrame(frame)
  }
}

/** As JavaScript awaits an AsyncFunction: its outcome once the main looper has run. */
fun Module.await(name: String, vararg args: Any?): String? {
  val promise = callAsync(name, *args)
  // Idling the main looper runs everything posted to it first, so the outcome is read only after
  // that work has finished.
  shadowOf(Looper.getMainLooper()).idle()
  return promise.outcome
}

@RunWith(RobolectricTestRunner::class)
class Example {
  /**
   * Events are keyed by label and name, so only the latest body of each event is kept. run reads
   * endpoint ids from these bodies.
   */
  private val events = HashMap<String, Map<String, Any?>>()

  /**
   * A step prints its value, "ok" when it returns Unit, or "failed:" and the message. A failing
   * step therefore does not stop the rest of the run.
   */
  private fun report(what: String, call: () -> Any?) =
    println("$what -> " + try { call().takeUnless { it == Unit } ?: "ok" } catch (e: Throwable) { "failed: ${e.message}" })

  private fun show(result: RecognizedText) =
    result.resultText.replace("\n", " / ") + result.blocks.joinToString("") { "\n  block \"${it.blockText}\" ${it.blockFrame}" }

  private fun phone(label: String) = TebiyuNearbyModule().apply {
    // The lambda is the event sink: it stores each event under its label and prints it, decoding a
    // base64 data field back to text.
    appContext = AppContext(ContextWrapper(RuntimeEnvironment.getApplication())) { name, body ->
      events["$label.$name"] = body
      val data = body["data"] as String?
      println("$label event $name $body" + (data?.let { " = \"${String(Base64.decode(it, Base64.NO_WRAP))}\"" } ?: ""))
    }
  }

  private fun TebiyuNearbyModule.js(label: String, name: String, vararg args: Any?) = report("$label $name") { await(name, *args) }

  @Test
  fun run() {
    NitroVisionCameraOcrPlusPackage() // the app's package list: loads the native library
    val recognizer = HybridTextRecognizer() // Nitro creates the hybrid objects
    val translator = HybridTranslator()

    val language = System.getProperty("language", "latin")
    // The region "l,t,w,h" is split into doubles and destructured into four. With fewer than four
    // parts, the destructuring throws before configure is reached.
    val region = System.getProperty("region")?.split(',')?.map(String::toDouble)?.let { (l, t, w, h) -> ScanRegion(l, t, w, h) }
    report("configure $language $region") { recognizer.configure(TextRecognitionConfig(language, region, 0.0, false)) }
    val photo = System.getProperty("photo")
    if (photo == null) println("No picture given (-Dphoto=FILE.png): no text recognition.")
    else {
      report("recognizePhoto $photo") { show(recognizer.recognizePhoto(photo, "portrait").await()) }
      // If decodeFile cannot read the file it returns null, and the scanFrame step is skipped.
      BitmapFactory.decodeFile(photo)?.let { report("scanFrame") { show(recognizer.scan(it)) } }
    }
    report("translate") { translator.translate("hello", "en", "de").await() }

    // Each module gets its own ContextWrapper, so the two act as separate devices.
    val (a, b) = phone("A") to phone("B")
    report("A isAvailable") { a.call("isAvailable") }
    a.js("A", "startAdvertising", "alice", "example")
    b.js("B", "startDiscovery", "example")
    // The id comes from B's onFound event. If no event came it is null, and the calls that follow
    // run with null.
    val aliceId = events["B.onFound"]?.get("endpointId")
    b.js("B", "requestConnection", "bob", aliceId)
    val bobId = events["A.onConnectionRequest"]?.get("endpointId")
    a.js("A", "acceptConnection", bobId)
    b.js("B", "acceptConnection", aliceId)
    val message = System.getProperty("message", "Hello from B")
    // The message is sent base64-encoded. A's event sink decodes the data field when it prints
    // onBytes.
    b.js("B", "sendBytes", aliceId, Base64.encodeToString(message.toByteArray(), Base64.NO_WRAP))
    report("B disconnect") { b.call("disconnect", aliceId) }
    report("A stopAll") { a.call("stopAll") }
    report("B stopAll") { b.call("stopAll") }
    // This last idle delivers the callbacks posted by disconnect and the stopAll calls.
    shadowOf(Looper.getMainLooper()).idle()
  }
}
