/* Stand-in for Nearby Connections' value and callback types (see ConnectionsClient.kt). */
package com.google.android.gms.nearby.connection

import com.google.android.gms.common.api.Status

object ConnectionsStatusCodes {
  const val STATUS_OK = 0
  const val STATUS_ALREADY_ADVERTISING = 8001
  const val STATUS_ALREADY_DISCOVERING = 8002
  const val STATUS_ALREADY_CONNECTED_TO_ENDPOINT = 8003
  const val STATUS_CONNECTION_REJECTED = 8004
  const val STATUS_NOT_CONNECTED_TO_ENDPOINT = 8005
  const val STATUS_ENDPOINT_UNKNOWN = 8011
}

/**
 * This stub has only P2P_CLUSTER; the real Strategy also offers P2P_STAR and P2P_POINT_TO_POINT.
 */
class Strategy private constructor() {
  companion object {
    @JvmField val P2P_CLUSTER = Strategy()
  }
}

class AdvertisingOptions private constructor(val strategy: Strategy) {
  class Builder {
    private var strategy = Strategy.P2P_CLUSTER
    fun setStrategy(strategy: Strategy) = apply { this.strategy = strategy }
    fun build() = AdvertisingOptions(strategy)
  }
}

class DiscoveryOptions private constructor(val strategy: Strategy) {
  class Builder {
    private var strategy = Strategy.P2P_CLUSTER
    fun setStrategy(strategy: Strategy) = apply { this.strategy = strategy }
    fun build() = DiscoveryOptions(strategy)
  }
}

class DiscoveredEndpointInfo internal constructor(val endpointName: String, val serviceId: String)

class ConnectionInfo internal constructor(val endpointName: String, val isIncomingConnection: Boolean)

class ConnectionResolution internal constructor(val status: Status)

abstract class EndpointDiscoveryCallback {
  abstract fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo)
  abstract fun onEndpointLost(endpointId: String)
}

abstract class ConnectionLifecycleCallback {
  abstract fun onConnectionInitiated(endpointId: String, info: ConnectionInfo)
  abstract fun onConnectionResult(endpointId: String, result: ConnectionResolution)
  abstract fun onDisconnected(endpointId: String)
}

class Payload private constructor(private val bytes: ByteArray?) {
  fun asBytes() = bytes

  companion object {
    @JvmStatic fun fromBytes(bytes: ByteArray) = Payload(bytes)
  }
}

/** Never raised here: payloads arrive whole. */
class PayloadTransferUpdate private constructor()

abstract class PayloadCallback {
  abstract fun onPayloadReceived(endpointId: String, payload: Payload)
  abstract fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate)
}
