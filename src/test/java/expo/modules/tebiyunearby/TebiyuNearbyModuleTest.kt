/*
 * Tests TebiyuNearbyModule end to end with two instances on separate contexts. They advertise,
 * discover, connect, send bytes, disconnect and stop, and the host appends every event to events
 * in order. await turns each AsyncFunction into a string of its outcome: "resolved null" on
 * success, or an error code followed by a message. Calls made with call are synchronous, so tests
 * idle the main looper themselves before checking the events those calls post.
 */
package expo.modules.tebiyunearby

import android.content.ContextWrapper
import android.os.Looper
import android.util.Base64
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import example.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Two modules, each with its own Context, are two devices; the host keeps every event they send. */
@RunWith(RobolectricTestRunner::class)
class TebiyuNearbyModuleTest {
  private val events = mutableListOf<Pair<String, Map<String, Any?>>>()
  private val alice = device("A")
  private val bob = device("B")

  private fun device(label: String) = TebiyuNearbyModule().apply {
    appContext = AppContext(ContextWrapper(RuntimeEnvironment.getApplication())) { name, body -> events += "$label.$name" to body }
  }

  /**
   * single throws if the event never arrived or arrived more than once, so every lookup also
   * proves the event fired exactly once.
   */
  private fun event(name: String) = events.single { it.first == name }.second

  /** Alice advertises, Bob discovers her and asks; both accept. Answers Alice's and Bob's endpoint ids. */
  private fun connect(serviceId: String): Pair<String, String> {
    assertEquals("resolved null", alice.await("startAdvertising", "alice", serviceId))
    assertEquals("resolved null", bob.await("startDiscovery", serviceId))
    // alice must already be advertising on the same serviceId for bob's discovery to report her in
    // onFound.
    val aliceId = event("B.onFound")["endpointId"] as String
    assertEquals("resolved null", bob.await("requestConnection", "bob", aliceId))
    val bobId = event("A.onConnectionRequest")["endpointId"] as String
    // Both sides must accept before onConnected fires. The accept results are not checked here;
    // the test below checks the connected events.
    alice.await("acceptConnection", bobId)
    bob.await("acceptConnection", aliceId)
    return aliceId to bobId
  }

  @Test
  fun devicesFindConnectSendBytesAndDisconnect() {
    val (aliceId, bobId) = connect("flow")
    assertEquals(mapOf("endpointId" to aliceId, "name" to "alice", "serviceId" to "flow"), event("B.onFound"))
    // incoming is true only on the side that received the request, which is alice's.
    assertEquals(mapOf("endpointId" to bobId, "name" to "bob", "incoming" to true), event("A.onConnectionRequest"))
    assertEquals(mapOf("endpointId" to aliceId, "name" to "alice", "incoming" to false), event("B.onConnectionRequest"))
    assertEquals(mapOf("endpointId" to bobId), event("A.onConnected"))
    assertEquals(mapOf("endpointId" to aliceId), event("B.onConnected"))

    val data = Base64.encodeToString("hello alice".toByteArray(), Base64.NO_WRAP)
    assertEquals("resolved null", bob.await("sendBytes", aliceId, data))
    assertEquals(mapOf("endpointId" to bobId, "data" to data), event("A.onBytes"))

    // disconnect is a synchronous call. The idle then delivers onDisconnected, which is checked on
    // alice's side, the far end.
    bob.call("disconnect", aliceId)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(mapOf("endpointId" to bobId, "reason" to "disconnected"), event("A.onDisconnected"))
  }

  @Test
  fun availabilityAndRepeatedAdvertising() {
    assertEquals(false, alice.call("isAvailable")) // no Play Store on this device
    // Both starts resolve, so a repeated startAdvertising is not reported to JavaScript as an
    // error.
    assertEquals("resolved null", alice.await("startAdvertising", "alice", "again"))
    assertEquals("resolved null", alice.await("startAdvertising", "alice", "again"))
  }

  @Test
  fun rejectedRequestIsAFailedConnectOnBothSides() {
    alice.await("startAdvertising", "alice", "reject")
    bob.await("startDiscovery", "reject")
    val aliceId = event("B.onFound")["endpointId"] as String
    bob.await("requestConnection", "bob", aliceId)
    assertEquals("resolved null", bob.await("rejectConnection", aliceId))
    // 8004 is STATUS_CONNECTION_REJECTED. Each side reports it as a failed connect in
    // onDisconnected.
    assertEquals("connect failed (8004)", event("A.onDisconnected")["reason"])
    assertEquals("connect failed (8004)", event("B.onDisconnected")["reason"])
  }

  @Test
  fun payloadsOverTheLimitOrToStrangersAreRejected() {
    val (aliceId, _) = connect("size")
    // 1047553 bytes is one over the limit of 1047552, which is 1023 × 1024. Since exactly 1047552
    // bytes passes below, the limit applies to the decoded bytes, not to the base64 text.
    val tooLarge = Base64.encodeToString(ByteArray(1047553), Base64.NO_WRAP)
    assertEquals("ERR_NEARBY_SIZE: Payload over 1047552 bytes", bob.await("sendBytes", aliceId, tooLarge))
    assertTrue(events.none { it.first == "A.onBytes" })
    assertEquals("resolved null", bob.await("sendBytes", aliceId, Base64.encodeToString(ByteArray(1047552), Base64.NO_WRAP)))
    assertEquals(1, events.count { it.first == "A.onBytes" })

    // 8005 is STATUS_NOT_CONNECTED_TO_ENDPOINT, which is returned for an id that has no link.
    assertEquals("ERR_NEARBY: 8005: not connected to nobody (8005)", bob.await("sendBytes", "nobody", "AA=="))
  }

  @Test
  fun stopAllAndTeardownStopAdvertisingAndDropEndpoints() {
    val (aliceId, bobId) = connect("stop")
    // stopAll on alice gives bob onLost, because her advertising ended, and onDisconnected,
    // because the link was dropped.
    alice.call("stopAll")
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(mapOf("endpointId" to aliceId), event("B.onLost"))
    assertEquals(mapOf("endpointId" to aliceId, "reason" to "disconnected"), event("B.onDisconnected"))

    bob.await("startAdvertising", "bob", "stop")
    alice.await("startDiscovery", "stop")
    // destroy ends bob's advertising, so alice's discovery loses him under the same endpoint id as
    // before.
    bob.destroy()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(mapOf("endpointId" to bobId), event("A.onLost"))
  }

  @Test
  fun withoutReactContextCallsFailWithReactContextLost() {
    // With no React context, the synchronous call throws ReactContextLost, while the async one
    // rejects with ERR_REACT_CONTEXT_LOST.
    alice.appContext.reactContext = null
    assertThrows(Exceptions.ReactContextLost::class.java) { alice.call("stopAll") }
    assertEquals("ERR_REACT_CONTEXT_LOST: The React context has been lost", alice.await("startDiscovery", "lost"))
  }
}
