/* Stand-in for Expo's coded exceptions (see expo.modules.kotlin.Promise). */
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String) : RuntimeException(message)

object Exceptions {
  class ReactContextLost : CodedException("ERR_REACT_CONTEXT_LOST", "The React context has been lost")
}
