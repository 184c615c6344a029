/*
 * Renders receipt lines into one bitmap, turns it into an ESC/POS byte job and streams it to a
 * paired printer over an RFCOMM socket, and also lists paired devices for picking a printer. In
 * print, the adapter and permission checks run first, then buildJob calls render and writeRaster
 * to produce all the bytes, and only then is a socket opened via connect and written in chunks.
 * The only state shared across calls is the constant SPP UUID, so each call opens and closes its
 * own socket.
 */
package kz.elmera.printer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * Печать напрямую на BT-принтер через классический Bluetooth (RFCOMM/SPP).
 *
 * [bondedDevices] — список спаренных устройств, принтеры первыми.
 * [print] — рисует чек растром и отправляет его на принтер по MAC-адресу.
 */
class NxPrinterModule : Module() {

  /**
   * The standard Serial Port Profile UUID, used for both the secure and the insecure socket
   * attempt.
   */
  private val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

  override fun definition() = ModuleDefinition {
    Name("NxPrinter")

    /** Список спаренных Bluetooth-устройств. */
    AsyncFunction("bondedDevices") {
      // The adapter is checked before the permission, so a missing or disabled adapter is reported
      // even when the permission is also absent.
      val adapter = adapterOrThrow()
      requireConnectPermission()
      adapter.bondedDevices.map { d ->
        val isPrinter = d.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.IMAGING
        // The name falls back to the address, so the cast to String in the sort below never meets
        // null. Printers sort first, then by name in case-sensitive order.
        mapOf(
          "name" to (d.name ?: d.address),
          "address" to d.address,
          "isPrinter" to isPrinter
        )
      }.sortedWith(compareByDescending<Map<String, Any?>> { it["isPrinter"] as Boolean }
        .thenBy { it["name"] as String })
    }

    /**
     * Печать чека на принтер по MAC-адресу.
     * @param address MAC принтера (напр. "00:11:22:33:44:55").
     * @param lines строки чека.
     * @param options ширина/отступ/отрез.
     */
    AsyncFunction("print") { address: String, lines: List<PrintLine>, options: PrintOptions ->
      val adapter = adapterOrThrow()
      requireConnectPermission()
      // The whole job is built before any connection, so a rendering failure never leaves a socket
      // open.
      val bytes = buildJob(lines, options)

      // A malformed MAC string makes getRemoteDevice throw IllegalArgumentException, which is
      // turned into ERR_PRINTER_ADDRESS.
      val device = try { adapter.getRemoteDevice(address) }
        catch (e: IllegalArgumentException) { throw CodedException("ERR_PRINTER_ADDRESS", "Неверный адрес принтера", e) }

      // останавливаем discovery перед коннектом
      try { adapter.cancelDiscovery() } catch (e: SecurityException) {}

      val socket = connect(device)
      try {
        val out = socket.outputStream
        // Пишем порциями по 512 байт с паузой 12 мс.
        var off = 0
        while (off < bytes.size) {
          // For example, a 1300-byte job is sent as 512, 512 and 276 bytes, with a flush and a 12
          // ms pause after each.
          val n = minOf(512, bytes.size - off)
          out.write(bytes, off, n)
          out.flush()
          off += n
          Thread.sleep(12L)
        }
        // пауза перед закрытием сокета
        Thread.sleep(400L)
      } catch (e: Exception) {
        // Any failure here is reported as ERR_PRINTER_WRITE, including an interrupted sleep.
        throw CodedException("ERR_PRINTER_WRITE", "Принтер перестал отвечать: ${e.message}", e)
      } finally {
        // The socket is closed on success and on failure, and errors from close are ignored.
        try { socket.close() } catch (e: Exception) {}
      }
      true
    }
  }

  // --- helpers ---

  private fun context(): Context =
    appContext.reactContext ?: throw CodedException("ERR_NO_CONTEXT", "Приложение не готово", null)

  private fun adapterOrThrow(): BluetoothAdapter {
    val manager = context().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    val adapter = manager?.adapter ?: throw CodedException("ERR_BT_UNAVAILABLE", "На телефоне нет Bluetooth", null)
    if (!adapter.isEnabled) throw CodedException("ERR_BT_OFF", "Bluetooth выключен", null)
    return adapter
  }

  /** На Android 12+ проверяем разрешение BLUETOOTH_CONNECT. */
  private fun requireConnectPermission() {
    // Below API 31 no runtime check is made here.
    if (Build.VERSION.SDK_INT >= 31) {
      val granted = context().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
        PackageManager.PERMISSION_GRANTED
      if (!granted) throw CodedException("ERR_BT_PERMISSION", "Нет разрешения на Bluetooth", null)
    }
  }

  /**
   * The secure attempt's error is dropped after its socket is closed. Only the insecure attempt's
   * exception is attached to ERR_PRINTER_CONNECT.
   */
  private fun connect(device: BluetoothDevice): BluetoothSocket {
    // Сначала безопасный коннект; если не вышло — небезопасный.
    val secureSocket = device.createRfcommSocketToServiceRecord(sppUuid)
    try { secureSocket.connect(); return secureSocket } catch (e: Exception) {
      try { secureSocket.close() } catch (e1: Exception) {}
    }
    val insecureSocket = device.createInsecureRfcommSocketToServiceRecord(sppUuid)
    try { insecureSocket.connect(); return insecureSocket } catch (e: Exception) {
      try { insecureSocket.close() } catch (e2: Exception) {}
      throw CodedException("ERR_PRINTER_CONNECT", "Не удалось подключиться к принтеру: включён ли он и рядом ли?", e)
    }
  }

  /**
   * Собирает поток байт одной печати: один растр всего чека (с переносами), подача строк и отрез.
   * Текст, не умещающийся в ширину ленты, переносится по словам.
   */
  private fun buildJob(lines: List<PrintLine>, options: PrintOptions): ByteArray {
    // Integer division rounds the width down to a multiple of 8, so each raster row is whole
    // bytes. For example, 500 dots gives byteWidth 62 and widthPx 496.
    val widthDots = options.widthDots.coerceIn(256, 832)
    val byteWidth = widthDots / 8
    val widthPx = byteWidth * 8

    val out = ByteArrayOutputStream()
    // ESC @ resets the printer before the raster.
    out.write(byteArrayOf(0x1B, 0x40))

    val bitmap = render(lines, widthPx)
    writeRaster(out, bitmap)
    bitmap.recycle()

    // дополнительные пустые строки перед отрезом
    out.write(byteArrayOf(0x1B, 0x64, options.feedLines.coerceIn(0, 10).toByte()))

    // GS V 1 requests the cut.
    if (options.cut) out.write(byteArrayOf(0x1D, 0x56, 0x01))
    return out.toByteArray()
  }

  /** Кисть для строки: кегль по размеру и жирность. */
  private fun paintFor(line: PrintLine): TextPaint {
    return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.BLACK
      // Sizes of 2 or more give 31.9 px text, and anything lower gives 22 px.
      textSize = if (line.size >= 2) 22f * 1.45f else 22f
      typeface = if (line.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
  }

  private fun layout(text: String, paint: TextPaint, width: Int, align: String): StaticLayout {
    val alignment = when (align) {
      "center" -> Layout.Alignment.ALIGN_CENTER
      "right" -> Layout.Alignment.ALIGN_OPPOSITE
      else -> Layout.Alignment.ALIGN_NORMAL
    }
    // Width is kept at least 1 because a row whose right text is wider than the paper passes a
    // zero or negative width.
    return StaticLayout.Builder.obtain(text, 0, text.length, paint, width.coerceAtLeast(1))
      .setAlignment(alignment)
      .setIncludePad(false)
      .build()
  }

  /**
   * Рисует чек в bitmap. Текст переносится по ширине ленты; строка
   * с ценой (row) держит цену у правого края; пунктир — штрихи; «feed» — пустое место.
   */
  private fun render(lines: List<PrintLine>, widthPx: Int): Bitmap {
    // каждый элемент: высота и функция отрисовки на канву с отступом y
    val blocks = ArrayList<Pair<Int, (Canvas, Int) -> Unit>>()

    // Heights are gathered first, so the bitmap can be allocated at its final height before
    // drawing.
    for (line in lines) {
      when (line.type) {
        "divider" -> blocks.add(14 to { c, y ->
          val p = Paint().apply { color = Color.BLACK; strokeWidth = 2f }
          var x = 0f
          // Draws 8 px dashes every 14 px along the middle of the 14 px block. The last dash is
          // clipped to the paper width.
          while (x < widthPx) { c.drawLine(x, y + 7f, minOf(x + 8f, widthPx.toFloat()), y + 7f, p); x += 14f }
        })
        "feed" -> blocks.add((line.lines.coerceIn(1, 10) * 26) to { _, _ -> })
        "row" -> {
          val paint = paintFor(line)
          // The right text's width plus a 12 px gap is reserved, and the left text wraps in what
          // remains.
          val rightW = if (line.right.isEmpty()) 0 else paint.measureText(line.right).toInt() + 12
          val left = layout(line.text, paint, widthPx - rightW, "left")
          blocks.add((left.height + 4) to { c, y ->
            c.save(); c.translate(0f, y.toFloat()); left.draw(c); c.restore()
            if (line.right.isNotEmpty()) {
              // With padding off, the first baseline sits at minus the ascent, so the price lines
              // up with the first left line.
              val top = y + (-paint.fontMetrics.ascent)        // базовая линия левой строки
              c.drawText(line.right, widthPx - paint.measureText(line.right), top, paint)
            }
          })
        }
        else -> {
          // Every other type, including unknown ones, is plain wrapped text using the line's align
          // value.
          val sl = layout(line.text, paintFor(line), widthPx, line.align)
          blocks.add((sl.height + 4) to { c, y ->
            c.save(); c.translate(0f, y.toFloat()); sl.draw(c); c.restore()
          })
        }
      }
    }

    // Kept at least 1 because createBitmap rejects a zero height when lines is empty.
    val totalH = blocks.sumOf { it.first }.coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(widthPx, totalH, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Unpainted pixels stay white, so they map to clear bits in writeRaster.
    canvas.drawColor(Color.WHITE)
    var y = 0
    for ((h, draw) in blocks) { draw(canvas, y); y += h }
    return bitmap
  }

  /** Режет bitmap на монохромные полосы до 128 строк и пишет их. */
  private fun writeRaster(out: ByteArrayOutputStream, bitmap: Bitmap) {
    val w = bitmap.width
    val h = bitmap.height
    val bytesPerRow = (w + 7) / 8
    // The image is split into bands of at most 128 rows, each with its own header.
    val maxRows = 128

    val rgb = IntArray(w)
    var y0 = 0
    while (y0 < h) {
      val rows = minOf(maxRows, h - y0)
      // GS v 0 header: mode 0, then width in bytes and row count as low/high byte pairs. For 576
      // px with 128 rows this gives xL 72, xH 0, yL 0x80, yH 0.
      out.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00,
        bytesPerRow.toByte(), (bytesPerRow shr 8).toByte(), rows.toByte(), (rows shr 8).toByte()))
      for (row in 0 until rows) {
        // One pixel row is read into a reused buffer.
        bitmap.getPixels(rgb, 0, w, 0, y0 + row, w, 1)
        val line = ByteArray(bytesPerRow)
        for (x in 0 until w) {
          val c = rgb[x]
          val lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
          // Weighted luminance under 150 counts as black. The most significant bit is the leftmost
          // pixel, so x=10 sets mask 0x20 in byte 1.
          if (lum < 150) line[x shr 3] = (line[x shr 3].toInt() or (0x80 shr (x and 7))).toByte()
        }
        out.write(line)
      }
      y0 += rows
    }
  }
}
