/*
 * Stand-in for Nitro's Kotlin Promise: async runs its block off the caller's thread and resolves
 * with its value or rejects with what it throws; await is how the host reads that outcome.
 */
package com.jalderix.nitro.core

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

class Promise<T> private constructor(private val future: CompletableFuture<T>) {
  /** Blocks until settled, then returns the value or throws the rejection. */
  fun await(): T = try { future.get() } catch (e: ExecutionException) { throw e.cause ?: e }

  companion object {
    fun <T> async(block: () -> T): Promise<T> = Promise(CompletableFuture.supplyAsync(block))
  }
}
