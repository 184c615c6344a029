/*
 * Runs the module end to end under Robolectric. phone() sets up a phone with Bluetooth on and two
 * paired devices, then loads the module from expo-module.config.json. run() then lists the bonded
 * devices and prints a short receipt to the first printer. ShadowPrinterSocket replaces every
 * BluetoothSocket, so the bytes sent to the printer collect in its shared buffer.
 * NxPrinterModuleTest reuses the companion helpers.
 */
package kz.elmera.printer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * The start: plays the host's part, an Expo app on a phone, under Robolectric, and calls the module
 * as the app's JavaScript does. Run it with `mvn -B -q test -Dtest=NxPrinterExample`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPrinterSocket::class])
class NxPrinterExample {
  @Test
  fun run() {
    val printer = phone()

    @Suppress("UNCHECKED_CAST")
    val devices = printer.call("bondedDevices") as List<Map<String, Any?>>
    println("bondedDevices:")
    devices.forEach { println("  ${it["name"]}  ${it["address"]}  isPrinter=${it["isPrinter"]}") }

    // Numbers are Doubles, as JavaScript sends them; convert turns them into Int for Int fields
    // such as size and lines. The first map has no type key, so its PrintLine keeps "text".
    val receipt = listOf(
      mapOf("text" to "Кофейня Элмера", "align" to "center", "bold" to true, "size" to 2.0),
      mapOf("type" to "divider"),
      mapOf("type" to "row", "text" to "Капучино", "right" to "1 200 ₸"),
      mapOf("type" to "row", "text" to "Круассан с миндалём", "right" to "950 ₸"),
      mapOf("type" to "feed", "lines" to 2.0)
    )
    // first throws if no bonded device is marked as a printer. With the devices that phone()
    // pairs, this finds XP-58, which has the IMAGING major class.
    val address = devices.first { it["isPrinter"] == true }["address"]
    val result = printer.call("print", address, receipt, mapOf("cut" to true))
    // size() counts every byte written to any socket since phone() reset the buffer.
    println("print($address): $result; the printer received ${ShadowPrinterSocket.received.size()} bytes")
  }

  companion object {
    /** Bluetooth on, BLUETOOTH_CONNECT granted, a printer and a headset paired; returns the module "NxPrinter". */
    fun phone(): ModuleDefinitionData {
      val app = RuntimeEnvironment.getApplication()
      shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
      shadowOf(adapter()).setEnabled(true)
      pair(
        device("XP-58", "66:02:BD:0A:11:58", BluetoothClass.Device.Major.IMAGING),
        device("Galaxy Buds", "48:EF:1C:20:7A:03", BluetoothClass.Device.Major.AUDIO_VIDEO)
      )
      // These are companion fields shared by all tests, so each test's phone() turns the printer
      // back on and empties the buffer.
      ShadowPrinterSocket.on = true
      ShadowPrinterSocket.received.reset()
      return host(app).getValue("NxPrinter")
    }

    fun adapter(): BluetoothAdapter =
      RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter

    /**
     * Replaces the whole bonded set, so a later pair() call drops the devices that phone() paired.
     */
    fun pair(vararg devices: BluetoothDevice) = shadowOf(adapter()).setBondedDevices(devices.toSet())

    fun device(name: String?, address: String, major: Int): BluetoothDevice =
      ShadowBluetoothDevice.newInstance(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setBluetoothClass(BluetoothClass(major))
      }

    /** Creates each module that expo-module.config.json names, as the host does, keyed by its name. */
    fun host(context: Context?): Map<String, ModuleDefinitionData> {
      // The path is relative to the working directory, so tests must run from the folder that
      // holds the config.
      val modules = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android").getJSONArray("modules")
      return (0 until modules.length()).map {
        val module = Class.forName(modules.getString(it)).getDeclaredConstructor().newInstance() as Module
        // Set before definition(), in the order the host uses. With a null context, bondedDevices
        // fails with ERR_NO_CONTEXT.
        module.appContext = AppContext(context)
        module.definition()
      }.associateBy { it.name }
    }
  }
}
