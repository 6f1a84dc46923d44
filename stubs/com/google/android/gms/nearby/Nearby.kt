/*
 * Stand-in for Nearby Connections (play-services-nearby is not served): every Context is a device,
 * and all devices share one in-process radio (see connection/ConnectionsClient.kt).
 */
package com.google.android.gms.nearby

import android.content.Context
import com.google.android.gms.nearby.connection.ConnectionsClient
import java.util.WeakHashMap

object Nearby {
  private val devices = WeakHashMap<Context, ConnectionsClient>()

  @JvmStatic
  fun getConnectionsClient(context: Context): ConnectionsClient =
    synchronized(devices) { devices.getOrPut(context) { ConnectionsClient() } }
}
