// Stand-in for the Bluetooth thermal printer, a device: a Robolectric shadow of every BluetoothSocket
// that keeps all that is written to it and refuses to connect while the printer is off.
package kz.elmera.printer

import android.bluetooth.BluetoothSocket
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothSocket

@Implements(BluetoothSocket::class)
class ShadowPrinterSocket : ShadowBluetoothSocket() {
  @Implementation
  override fun connect() {
    if (!on) throw IOException("the printer is off")
  }

  @Implementation
  override fun getOutputStream(): OutputStream = received

  companion object {
    var on = true
    /**
     * All sockets write to this one buffer; only reset() empties it.
     */
    val received = ByteArrayOutputStream()
  }
}
