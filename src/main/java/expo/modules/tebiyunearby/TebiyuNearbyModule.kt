/*
 * Bridges Google Play services Nearby Connections to JavaScript, passing bytes as base64 strings.
 * The async functions start advertising, discovery and each connection step, and `settle` turns
 * the Task each one returns into the JS promise. Three callback objects turn Nearby events into
 * module events. A typical run is startDiscovery, then onFound, then requestConnection, then
 * onConnectionRequest, and the caller must answer that with acceptConnection or rejectConnection.
 * Only after onConnected do sendBytes and onBytes carry data.
 */
package expo.modules.tebiyunearby

import android.content.Context
import android.util.Base64
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.google.android.gms.nearby.connection.ConnectionsClient
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo
import com.google.android.gms.nearby.connection.DiscoveryOptions
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.google.android.gms.nearby.connection.Strategy
import com.google.android.gms.tasks.Task
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Thin Nearby Connections (P2P_CLUSTER) wrapper exposing advertising,
 * discovery, connections and byte payloads. Peer-facing names come
 * through `info.endpointName`.
 */
class TebiyuNearbyModule : Module() {
  /**
   * Advertising and discovery share this strategy, because peers only find each other when both
   * sides use the same one.
   */
  private val strategy = Strategy.P2P_CLUSTER

  override fun definition() = ModuleDefinition {
    Name("TebiyuNearby")

    Events(
      "onFound", "onLost", "onConnectionRequest", "onConnected",
      "onDisconnected", "onBytes"
    )

    // Any Play services status other than SUCCESS, such as missing or outdated, yields false.
    Function("isAvailable") {
      GoogleApiAvailability.getInstance()
        .isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS
    }

    // The uid becomes the endpoint name that peers read from `info.endpointName`. An
    // already-advertising failure resolves, so calling this again is harmless.
    AsyncFunction("startAdvertising") { uid: String, serviceId: String, promise: Promise ->
      client.startAdvertising(
        uid, serviceId, lifecycle,
        AdvertisingOptions.Builder().setStrategy(strategy).build()
      ).settle(promise, ignoreCodes = setOf(ConnectionsStatusCodes.STATUS_ALREADY_ADVERTISING))
    }

    AsyncFunction("startDiscovery") { serviceId: String, promise: Promise ->
      client.startDiscovery(
        serviceId, discovery,
        DiscoveryOptions.Builder().setStrategy(strategy).build()
      ).settle(promise, ignoreCodes = setOf(ConnectionsStatusCodes.STATUS_ALREADY_DISCOVERING))
    }

    // The same `lifecycle` callback handles outgoing requests, so both directions raise
    // onConnectionRequest.
    AsyncFunction("requestConnection") { uid: String, endpointId: String, promise: Promise ->
      client.requestConnection(uid, endpointId, lifecycle)
        .settle(promise, ignoreCodes = setOf(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT))
    }

    // The payload callback is registered only on acceptance, so no bytes from an endpoint are
    // reported before the caller accepts it.
    AsyncFunction("acceptConnection") { endpointId: String, promise: Promise ->
      client.acceptConnection(endpointId, payloads).settle(promise)
    }

    AsyncFunction("rejectConnection") { endpointId: String, promise: Promise ->
      client.rejectConnection(endpointId).settle(promise)
    }

    /** Send a base64-encoded byte payload. */
    AsyncFunction("sendBytes") { endpointId: String, base64: String, promise: Promise ->
      val bytes = Base64.decode(base64, Base64.NO_WRAP)
      // Reject oversized payloads before handing them to Nearby.
      if (bytes.size > 1047552) {
        // A payload of exactly 1047552 bytes passes, while 1047553 is rejected here without
        // reaching Nearby.
        promise.reject("ERR_NEARBY_SIZE", "Payload over 1047552 bytes", null)
        // Returning here keeps the promise from being settled a second time by the send below.
        return@AsyncFunction
      }
      client.sendPayload(endpointId, Payload.fromBytes(bytes)).settle(promise)
    }

    Function("disconnect") { endpointId: String ->
      client.disconnectFromEndpoint(endpointId)
    }

    // This runs synchronously and returns nothing, so Nearby failures here are not reported to JS.
    Function("stopAll") {
      client.stopAdvertising()
      client.stopDiscovery()
      client.stopAllEndpoints()
    }

    // Drop every endpoint, advertisement and scan when the module goes away.
    OnDestroy {
      // Every `client` access can throw ReactContextLost once the React context is gone, which is
      // likely during teardown.
      try {
        client.stopAllEndpoints()
        client.stopAdvertising()
        client.stopDiscovery()
      } catch (_: Throwable) { /* best-effort on teardown */ }
    }
  }

  /**
   * This throws rather than returning null, so every function that touches `client` fails when the
   * React context is missing.
   */
  private val context: Context
    get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

  /**
   * The client is looked up again on each access instead of being cached in a field.
   */
  private val client: ConnectionsClient
    get() = Nearby.getConnectionsClient(context)

  /**
   * On success the promise resolves with null. On failure, an ApiException whose status is in
   * `ignoreCodes` also resolves. Any other failure rejects with ERR_NEARBY and the message, with
   * the status code appended in parentheses when there is one. Non-ApiException failures have no
   * code, so they can never be ignored.
   */
  private fun <T> Task<T>.settle(
    promise: Promise,
    ignoreCodes: Set<Int> = emptySet()
  ) {
    addOnSuccessListener { promise.resolve(null) }
    addOnFailureListener { e ->
      val code = (e as? ApiException)?.statusCode
      // Ignored "already" codes resolve instead of rejecting.
      if (code != null && code in ignoreCodes) promise.resolve(null)
      else promise.reject("ERR_NEARBY", (e.message ?: "Nearby failed") + (code?.let { " ($it)" } ?: ""), e)
    }
  }

  private val discovery = object : EndpointDiscoveryCallback() {
    override fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo) {
      sendEvent(
        "onFound",
        mapOf(
          "endpointId" to endpointId,
          "name" to info.endpointName,
          "serviceId" to info.serviceId
        )
      )
    }

    override fun onEndpointLost(endpointId: String) {
      sendEvent("onLost", mapOf("endpointId" to endpointId))
    }
  }

  private val lifecycle = object : ConnectionLifecycleCallback() {
    override fun onConnectionInitiated(endpointId: String, info: ConnectionInfo) {
      // Report the request; the caller decides whether to accept it.
      sendEvent(
        "onConnectionRequest",
        mapOf(
          "endpointId" to endpointId,
          "name" to info.endpointName,
          "incoming" to info.isIncomingConnection
        )
      )
    }

    override fun onConnectionResult(endpointId: String, result: ConnectionResolution) {
      // Only STATUS_OK counts as success. Any other code is reported through onDisconnected
      // with a "connect failed" reason, so JS handles a failed connect and a later drop as the
      // same event.
      if (result.status.statusCode == ConnectionsStatusCodes.STATUS_OK) {
        sendEvent("onConnected", mapOf("endpointId" to endpointId))
      } else {
        sendEvent(
          "onDisconnected",
          mapOf("endpointId" to endpointId, "reason" to "connect failed (${result.status.statusCode})")
        )
      }
    }

    override fun onDisconnected(endpointId: String) {
      sendEvent("onDisconnected", mapOf("endpointId" to endpointId, "reason" to "disconnected"))
    }
  }

  private val payloads = object : PayloadCallback() {
    override fun onPayloadReceived(endpointId: String, payload: Payload) {
      // `asBytes()` is null for file and stream payloads, so those are dropped without any event.
      val bytes = payload.asBytes() ?: return
      sendEvent(
        "onBytes",
        mapOf(
          "endpointId" to endpointId,
          "data" to Base64.encodeToString(bytes, Base64.NO_WRAP)
        )
      )
    }

    // Progress updates are ignored, so JS gets no transfer status, only the received bytes.
    override fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate) {}
  }
}
