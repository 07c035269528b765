/*
 * Splits seconds into hours, minutes and seconds, draws random longs in an inclusive range, and
 * clamps ints. The random and clamp helpers accept their bounds in either order.
 */
package org.bratetor.common.ext

import java.util.Random

import org.bratetor.common.util.DLog

/**
 * 将时间简单转成时 分 秒
 */
fun Int.hms(): Triple<Int, Int, Int> {
  val h = this / (60 * 60)
  val m = (this % (60 * 60)) / 60
  val s = this - h * 60 * 60 - m * 60
  return Triple(h, m, s)
}

fun Int.hmsString(): String {
  val (h, m, s) = hms()
  return String.format("%02d:%02d:%02d", h, m, s)
}

/**
 * [min,max] 区间随机
 */
fun rangeRand(min: Long, max: Long): Long {
  val minV = Math.min(max, min)
  val maxV = Math.max(max, min)
  val rng = Random()
  // 区间长度溢出时退回到重复取值
  val span = maxV - minV + 1
  // With min 3 and max 5 the span is 3, so the result is 3 plus 0 to 2. The floor mod stays
  // non-negative.
  var value = if (span > 0) minV + rng.nextLong().mod(span) else rng.nextLong()
  DLog.e("NumberExt", "rand num: $value")
  while (value > maxV || value < minV) {
    value = rng.nextLong()
    DLog.e("NumberExt", "rand num: $value")
  }
  return value
}

/**
 * 数值控制在指定范围中
 */
fun Int.range(min: Int, max: Int): Int {
  val minV = Math.min(max, min)
  val maxV = Math.max(max, min)
  val value = Math.min(this, maxV)
  return Math.max(value, minV)
}
