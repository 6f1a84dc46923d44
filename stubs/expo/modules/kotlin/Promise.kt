/*
 * Stand-in for Expo's module API (expo.modules.kotlin), the host that loads Expo modules: npm
 * serves only its Gradle sources. This Promise keeps the outcome for the host to read.
 */
package expo.modules.kotlin

import android.content.Context

class Promise {
  /** Null while pending, then "resolved <value>" or "<code>: <message>". */
  var outcome: String? = null
    private set

  fun resolve(value: Any?) { outcome = "resolved $value" }

  fun reject(code: String, message: String?, cause: Throwable?) { outcome = "$code: $message" }
}

/** The host sets the React context and receives each event that a module sends. */
class AppContext(var reactContext: Context?, val onEvent: (name: String, body: Map<String, Any?>) -> Unit)
