/*
 * Stand-in for Nearby Connections' client (see Nearby.kt): devices on one in-process radio find
 * each other by serviceId and strategy, connect when both sides accept, and pass byte payloads.
 * Calls answer with real play-services Tasks; callbacks come on the main looper, as on a device.
 */
package com.google.android.gms.nearby.connection

import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes as Codes

class ConnectionsClient internal constructor() {
  /**
   * Ids here are "endpoint" plus a running count of clients in one process-wide list, whereas real
   * Nearby hands out random short ids.
   */
  private val id = "endpoint${radio.size + 1}"
  private var advertising: Advertising? = null
  private var discovering: Discovery? = null
  private val links = HashMap<String, Link>()

  private class Advertising(val name: String, val serviceId: String, val strategy: Strategy, val lifecycle: ConnectionLifecycleCallback)
  private class Discovery(val serviceId: String, val strategy: Strategy, val callback: EndpointDiscoveryCallback)
  /** One side of a connection; payloads is set once this side accepts. */
  private class Link(val peer: ConnectionsClient, val lifecycle: ConnectionLifecycleCallback) {
    var payloads: PayloadCallback? = null
  }

  init { radio += this }

  fun startAdvertising(name: String, serviceId: String, lifecycle: ConnectionLifecycleCallback, options: AdvertisingOptions): Task<Void> = op {
    if (advertising != null) fail(Codes.STATUS_ALREADY_ADVERTISING, "already advertising")
    advertising = Advertising(name, serviceId, options.strategy, lifecycle)
    radio.forEach { it.discover(this) }
  }

  fun startDiscovery(serviceId: String, callback: EndpointDiscoveryCallback, options: DiscoveryOptions): Task<Void> = op {
    if (discovering != null) fail(Codes.STATUS_ALREADY_DISCOVERING, "already discovering")
    discovering = Discovery(serviceId, options.strategy, callback)
    radio.forEach { discover(it) }
  }

  fun stopAdvertising() = synchronized(radio) {
    radio.forEach { it.discovery(this)?.let { found -> post { found.callback.onEndpointLost(id) } } }
    advertising = null
  }

  fun stopDiscovery() = synchronized(radio) { discovering = null }

  fun requestConnection(name: String, endpointId: String, lifecycle: ConnectionLifecycleCallback): Task<Void> = op {
    val peer = radio.find { it.id == endpointId && it.advertising != null } ?: fail(Codes.STATUS_ENDPOINT_UNKNOWN, "unknown endpoint $endpointId")
    if (links[endpointId]?.let(::connected) == true) fail(Codes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT, "already connected to $endpointId")
    val theirs = peer.advertising!!
    links[endpointId] = Link(peer, lifecycle)
    peer.links[id] = Link(this, theirs.lifecycle)
    post { lifecycle.onConnectionInitiated(endpointId, ConnectionInfo(theirs.name, false)) }
    post { theirs.lifecycle.onConnectionInitiated(id, ConnectionInfo(name, true)) }
  }

  fun acceptConnection(endpointId: String, payloads: PayloadCallback): Task<Void> = op {
    val link = pending(endpointId)
    link.payloads = payloads
    if (connected(link)) resolve(link, Codes.STATUS_OK)
  }

  fun rejectConnection(endpointId: String): Task<Void> = op {
    resolve(pending(endpointId), Codes.STATUS_CONNECTION_REJECTED)
    links.remove(endpointId)?.peer?.links?.remove(id)
  }

  fun sendPayload(endpointId: String, payload: Payload): Task<Void> = op {
    val link = links[endpointId]?.takeIf(::connected) ?: fail(Codes.STATUS_NOT_CONNECTED_TO_ENDPOINT, "not connected to $endpointId")
    val theirs = link.peer.links.getValue(id).payloads!!
    post { theirs.onPayloadReceived(id, payload) }
  }

  fun disconnectFromEndpoint(endpointId: String) = synchronized(radio) {
    val link = links.remove(endpointId) ?: return@synchronized
    val theirs = link.peer.links.remove(id)
    if (theirs != null && connected(link, theirs)) post { theirs.lifecycle.onDisconnected(id) }
  }

  /**
   * Here only the links are dropped. The real stopAllEndpoints also stops any advertising and
   * discovery.
   */
  fun stopAllEndpoints() = synchronized(radio) { links.keys.toList().forEach(::disconnectFromEndpoint) }

  /** The discovery of this device that sees the other's advertising, if any. */
  private fun discovery(other: ConnectionsClient): Discovery? {
    val ad = other.advertising ?: return null
    return discovering?.takeIf { other !== this && it.serviceId == ad.serviceId && it.strategy == ad.strategy }
  }

  private fun discover(other: ConnectionsClient) {
    val found = discovery(other) ?: return
    val info = DiscoveredEndpointInfo(other.advertising!!.name, found.serviceId)
    post { found.callback.onEndpointFound(other.id, info) }
  }

  private fun pending(endpointId: String): Link =
    links[endpointId]?.takeUnless(::connected) ?: fail(Codes.STATUS_ENDPOINT_UNKNOWN, "no pending connection with $endpointId")

  private fun connected(link: Link, theirs: Link? = link.peer.links[id]) = link.payloads != null && theirs?.payloads != null

  private fun resolve(link: Link, code: Int) {
    val theirs = link.peer.links.getValue(id)
    post { link.lifecycle.onConnectionResult(link.peer.id, ConnectionResolution(Status(code))) }
    post { theirs.lifecycle.onConnectionResult(id, ConnectionResolution(Status(code))) }
  }

  /**
   * Every call here runs at once under one lock and returns an already finished Task. The real
   * client's Tasks complete later.
   */
  private fun op(block: () -> Unit): Task<Void> = synchronized(radio) {
    try {
      block()
      Tasks.forResult(null)
    } catch (e: ApiException) {
      Tasks.forException(e)
    }
  }

  private fun fail(code: Int, message: String): Nothing = throw ApiException(Status(code, message))

  private fun post(callback: () -> Unit) = Handler(Looper.getMainLooper()).post(callback)

  private companion object {
    val radio = mutableListOf<ConnectionsClient>()
  }
}
