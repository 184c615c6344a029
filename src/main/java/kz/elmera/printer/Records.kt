/*
 * Declares the two records that the print function takes from JavaScript, one per receipt line and
 * one for the whole job; the host sets only the keys that a map carries.
 */
package kz.elmera.printer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Строка чека; ключи, которых нет, берут значения по умолчанию. */
class PrintLine : Record {
  /** "text", "row", "divider" или "feed". */
  @Field val type: String = "text"
  @Field val text: String = ""
  /** Цена строки "row", у правого края. */
  @Field val right: String = ""
  /** "left", "center" или "right". */
  @Field val align: String = "left"
  /** 2 и больше — крупный шрифт. */
  @Field val size: Int = 1
  @Field val bold: Boolean = false
  /** Высота "feed" в строках. */
  @Field val lines: Int = 1
}

/** Параметры печати; по умолчанию — лента 58 мм. */
class PrintOptions : Record {
  @Field val widthDots: Int = 384
  /**
   * The tests expect a value of 50 to be held to 10.
   */
  @Field val feedLines: Int = 3
  @Field val cut: Boolean = false
}
