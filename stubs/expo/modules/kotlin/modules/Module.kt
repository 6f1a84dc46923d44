/*
 * Stand-in for Expo's Module and its definition DSL (see expo.modules.kotlin.Promise), with the
 * host's part: call a function by name, and destroy.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

abstract class Module {
  lateinit var appContext: AppContext
  private val definition by lazy { definition() }

  abstract fun definition(): ModuleDefinition

  fun sendEvent(name: String, body: Map<String, Any?>) {
    check(name in definition.events) { "$name is not among the module's Events" }
    appContext.onEvent(name, body)
  }

  /** A Function answers or throws; an AsyncFunction settles the returned Promise. */
  fun call(name: String, vararg args: Any?): Any? = definition.functions.getValue(name)(args)

  fun callAsync(name: String, vararg args: Any?): Promise = Promise().also {
    try {
      definition.asyncFunctions.getValue(name)(args, it)
    } catch (e: Throwable) {
      it.reject((e as? CodedException)?.code ?: "ERR_UNEXPECTED", e.message, e)
    }
  }

  fun destroy() = definition.onDestroy()
}

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
  val events = mutableListOf<String>()
  val functions = HashMap<String, (Array<out Any?>) -> Any?>()
  val asyncFunctions = HashMap<String, (Array<out Any?>, Promise) -> Unit>()
  var onDestroy = {}

  init { block() }

  fun Name(name: String) { this.name = name }

  fun Events(vararg names: String) { events += names }

  fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }

  /** A member extension, so that a lambda with no parameters takes the Function above. */
  fun <P0, R> ModuleDefinition.Function(name: String, body: (P0) -> R) { functions[name] = { body(it[0] as P0) } }

  fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(args[0] as P0, promise) }
  }

  fun <P0, P1> AsyncFunction(name: String, body: (P0, P1, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(args[0] as P0, args[1] as P1, promise) }
  }

  fun OnDestroy(body: () -> Unit) { onDestroy = body }
}
