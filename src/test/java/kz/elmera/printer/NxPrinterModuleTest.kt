/*
 * Tests both module functions on a fresh phone() per test, with JavaScript-shaped arguments.
 * received() checks that the byte stream starts with ESC @, cuts it into GS v 0 raster bands, and
 * returns the bytes that follow as the tail. inkColumns() reduces the bands to the x positions
 * that hold any dot, so layout is checked without matching exact pixels.
 */
package kz.elmera.printer

import android.Manifest
import android.bluetooth.BluetoothClass
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.ModuleDefinitionData
import kz.elmera.printer.NxPrinterExample.Companion.adapter
import kz.elmera.printer.NxPrinterExample.Companion.device
import kz.elmera.printer.NxPrinterExample.Companion.host
import kz.elmera.printer.NxPrinterExample.Companion.pair
import kz.elmera.printer.NxPrinterExample.Companion.phone
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPrinterSocket::class])
class NxPrinterModuleTest {
  private lateinit var printer: ModuleDefinitionData
  private val printerAddress = "66:02:BD:0A:11:58"

  @Before
  fun setUp() {
    printer = phone()
  }

  @Test
  fun bondedDevicesListsPrintersFirstThenByName() {
    // Replaces the pair from phone(). The expected order puts printers first, then sorts by name.
    // A null name shows as the address, and "AA:…" sorts before "Zed phone".
    pair(
      device("Zed phone", "00:00:00:00:00:01", BluetoothClass.Device.Major.PHONE),
      device(null, "AA:00:00:00:00:02", BluetoothClass.Device.Major.AUDIO_VIDEO),
      device("B printer", "00:00:00:00:00:03", BluetoothClass.Device.Major.IMAGING),
      device("A printer", "00:00:00:00:00:04", BluetoothClass.Device.Major.IMAGING)
    )
    val devices = printer.call("bondedDevices") as List<*>
    assertEquals(
      listOf(
        mapOf("name" to "A printer", "address" to "00:00:00:00:00:04", "isPrinter" to true),
        mapOf("name" to "B printer", "address" to "00:00:00:00:00:03", "isPrinter" to true),
        mapOf("name" to "AA:00:00:00:00:02", "address" to "AA:00:00:00:00:02", "isPrinter" to false),
        mapOf("name" to "Zed phone", "address" to "00:00:00:00:00:01", "isPrinter" to false)
      ),
      devices
    )
  }

  @Test
  fun bondedDevicesErrors() {
    // host(null) builds a separate module whose context is null, so the setup of the other module
    // plays no part.
    assertEquals("ERR_NO_CONTEXT", codeOf { host(null).getValue("NxPrinter").call("bondedDevices") })
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    assertEquals("ERR_BT_PERMISSION", codeOf { printer.call("bondedDevices") })
    // Permission is still denied here, yet the expected code is ERR_BT_OFF. So Bluetooth being off
    // is checked before the permission.
    shadowOf(adapter()).setEnabled(false)
    assertEquals("ERR_BT_OFF", codeOf { printer.call("bondedDevices") })
  }

  @Test
  fun printSendsRasterThenFeedAndCut() {
    val lines = listOf(
      mapOf("text" to "Чек", "align" to "center", "bold" to true, "size" to 2.0),
      mapOf("type" to "divider"),
      mapOf("type" to "row", "text" to "Кофе", "right" to "500"),
      mapOf("type" to "feed", "lines" to 8.0)
    )
    assertEquals(true, printer.call("print", printerAddress, lines, mapOf("feedLines" to 3.0, "cut" to true)))
    val job = received()
    assertTrue(job.bands.size > 1)
    // At the default 384 dots, each raster row is 48 bytes. Each band must hold 1 to 128 rows.
    job.bands.forEach { assertEquals(48, it.bytesPerRow); assertTrue(it.rows in 1..128) }
    assertTrue(inkColumns(job).isNotEmpty())
    // ESC d 3 feeds three lines and GS V 1 cuts; nothing may follow them.
    assertArrayEquals(bytes(0x1B, 0x64, 3, 0x1D, 0x56, 0x01), job.tail)
  }

  @Test
  fun printOptionRules() {
    printer.call("print", printerAddress, listOf(mapOf("text" to "x")), mapOf("widthDots" to 100.0, "feedLines" to 50.0))
    val job = received()
    // Width 100 is expected to rise to 256 dots, which is 32 bytes per row.
    assertEquals(256 / 8, job.bands[0].bytesPerRow)
    assertArrayEquals("feedLines held to 10 and no cut", bytes(0x1B, 0x64, 10), job.tail)
  }

  @Test
  fun rowKeepsItsPriceAtTheRightEdge() {
    // The left text is empty, so every inked column comes from the price.
    printer.call("print", printerAddress, listOf(mapOf("type" to "row", "text" to "", "right" to "500")), emptyMap<String, Any>())
    val ink = inkColumns(received())
    // Half of the 384-dot default width is 192. The last column must fall in the final byte, 376
    // to 383.
    assertTrue("price on the right half: $ink", ink.first() > 192)
    assertTrue("price ends at the edge: $ink", ink.last() >= 384 - 8)
  }

  @Test
  fun printErrors() {
    val lines = listOf(mapOf("text" to "x"))
    // A string that is not a Bluetooth address fails before any connection is tried.
    assertEquals("ERR_PRINTER_ADDRESS", codeOf { printer.call("print", "not an address", lines, emptyMap<String, Any>()) })
    ShadowPrinterSocket.on = false
    // The shadow's connect() throws IOException while off, and print turns that into
    // ERR_PRINTER_CONNECT.
    assertEquals("ERR_PRINTER_CONNECT", codeOf { printer.call("print", printerAddress, lines, emptyMap<String, Any>()) })
  }

  /**
   * Returns "no error" when the call succeeds, so the assertion shows that; other exception types
   * propagate.
   */
  private fun codeOf(call: () -> Any?): String =
    try { call(); "no error" } catch (e: CodedException) { e.code }

  private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

  private class Band(val bytesPerRow: Int, val rows: Int, val data: ByteArray)
  private class Job(val bands: List<Band>, val tail: ByteArray)

  /** Splits what the printer received after ESC @ into GS v 0 bands and the bytes after them. */
  private fun received(): Job {
    val b = ShadowPrinterSocket.received.toByteArray()
    assertArrayEquals(bytes(0x1B, 0x40), b.copyOf(2))
    /**
     * Kotlin bytes are signed, so the mask gives 0 to 255.
     */
    val u = { i: Int -> b[i].toInt() and 0xFF }
    val bands = ArrayList<Band>()
    var i = 2
    /**
     * A band header is GS v 0 with mode 0, then xL xH yL yH. The loop stops at the first bytes
     * that are not a header, and those start the tail.
     */
    while (i + 4 <= b.size && b.copyOfRange(i, i + 4).contentEquals(bytes(0x1D, 0x76, 0x30, 0))) {
      // The value is little-endian: 0x30 0x00 gives 48.
      val bytesPerRow = u(i + 4) or (u(i + 5) shl 8)
      val rows = u(i + 6) or (u(i + 7) shl 8)
      // copyOfRange throws if the stream ends inside a band, and that fails the test.
      bands.add(Band(bytesPerRow, rows, b.copyOfRange(i + 8, i + 8 + bytesPerRow * rows)))
      i += 8 + bytesPerRow * rows
    }
    return Job(bands, b.copyOfRange(i, b.size))
  }

  /** The x of every dot column that holds ink, in order. */
  private fun inkColumns(job: Job): List<Int> = job.bands.flatMap { band ->
    (0 until band.bytesPerRow * 8).filter { x ->
      (0 until band.rows).any { r -> band.data[r * band.bytesPerRow + x / 8].toInt() and (0x80 shr (x % 8)) != 0 }
    }
  }.distinct().sorted()
}
