/*
 * Checks that constructing the package leaves the native library loaded, loaded at most once in
 * this JVM, and registers no bridge modules. Also checks that HybridTranslator rejects both of its
 * calls.
 */
package com.jalderix.nitro.visioncameraocrplus

import com.facebook.react.bridge.BridgeReactContext
import com.jalderix.nitro.camera.StandInCamera
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NitroVisionCameraOcrPlusPackageTest {
  @Test
  fun packageStartLoadsTheNativeLibraryOnceAndOffersNoModules() {
    val reactPackage = NitroVisionCameraOcrPlusPackage()
    // Making and freeing a 1 x 1 frame calls into the native library, so the test fails here,
    // ahead of the log check, if the library is not loaded.
    StandInCamera.freeFrame(StandInCamera.makeFrame(IntArray(1), 1, 1)) // the library answers
    NitroVisionCameraOcrPlusOnLoad.initializeNative()
    // Loaded by this test's package start or by an earlier one in this JVM, but never again.
    assertTrue(ShadowLog.getLogsForTag("NitroVisionCameraOcrPlusOnLoad").count { it.msg.startsWith("Loading") } <= 1)

    assertNull(reactPackage.getModule("TextRecognizer", BridgeReactContext(RuntimeEnvironment.getApplication())))
    assertTrue(reactPackage.getReactModuleInfoProvider().getReactModuleInfos().isEmpty())
  }

  @Test
  fun translatorRejectsBothCallsWhileTranslationIsDisabled() {
    val translator = HybridTranslator()
    // Each call awaits its Promise inside runCatching, so a rejection becomes the caught error
    // whose message is checked.
    for (call in listOf({ translator.translate("hola", "es", "en").await() }, { translator.removeLanguageModel("es").await() })) {
      val error = runCatching { call() }.exceptionOrNull()
      assertTrue(error?.message.orEmpty().startsWith("Translation is disabled."))
    }
  }
}
