/*
 * Implements Translator with translation turned off. Both calls return a Promise that always fails
 * with the same message, so callers get a rejection instead of a result.
 */
package com.jalderix.nitro.visioncameraocrplus

import com.jalderix.nitro.core.Promise

class HybridTranslator : HybridTranslatorSpec() {
    private val disabledMessage =
        "Translation is disabled. Remove VisionCameraOcrPlus_disableTranslate from gradle.properties and rebuild."

    override fun translate(text: String, from: String, to: String): Promise<String> =
        Promise.async { throw RuntimeException(disabledMessage) }

    override fun removeLanguageModel(languageCode: String): Promise<Boolean> =
        Promise.async { throw RuntimeException(disabledMessage) }
}
