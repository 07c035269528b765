/*
 * Packs 0/1 byte arrays into one byte, steps through arrays, lists and enums circularly or
 * clamped, formats hex, and orders or range-checks comparable values. Int.toByteArray yields
 * binary digits most significant first, so hlBits turns them back into the value: 5 becomes
 * [1,0,1], which becomes 5 again. Enum next and prev use the constant's ordinal as the index into
 * its constants array and reuse the array stepping.
 */
package org.bratetor.common.ext

/**
 * 将每个字节与其索引经 convert 转换后按位或合并
 */
fun ByteArray.layoutBits(convert: (Int, Int) -> Int): Byte {
  // Each converted value is ORed in and the result is masked to 8 bits, so any bits shifted past
  // bit 7 are lost. An empty array makes reduce throw.
  return mapIndexed { index, value -> convert(value.toInt(), index) }.reduce { acc, v -> acc or v }.and(0xFF).toByte()
}

fun ByteArray.hlBits(): Byte {
  val last = lastIndex
  // The first byte gets the highest shift, so [1,1,0] gives 4|2|0 = 6.
  return layoutBits { value, index ->
    value shl (last - index)
  }
}

fun ByteArray.lhBits(): Byte {
  // The index is the shift amount, so [1,1,0] gives 1|2 = 3.
  return layoutBits { value, index ->
    value shl (index)
  }
}

/**
 * 获取一下个索引值
 * 因为是循环数组所以需要处理末尾的情况
 */
fun Array<*>.nextIndex(index: Int, loop: Boolean = true): Int {
  val last = lastIndex
  val next = index + 1
  // Past the end it wraps to 0 when looping, or stays on the last index otherwise.
  if (next > last) {
    return if (loop) 0 else last
  }
  return next
}

/**
 * 获取上一个索引值
 */
fun Array<*>.prevIndex(index: Int, loop: Boolean = true): Int {
  val last = lastIndex
  val prev = index - 1
  if (prev < 0) {
    return if (loop) last else 0
  }
  return prev
}


/**
 * 获取下一个元素
 */
fun <T> List<T>.next(index: Int, loop: Boolean = true): T {
  return get(nextIndex(index, loop))
}

/**
 * 获取上一个元素
 */
fun <T> List<T>.prev(index: Int, loop: Boolean = true): T {
  return get(prevIndex(index, loop))
}

/**
 * 获取一下个索引值
 * 因为是循环数组所以需要处理末尾的情况
 */
fun List<*>.nextIndex(index: Int, loop: Boolean = true): Int {
  val last = lastIndex
  val next = index + 1
  if (next > last) {
    return if (loop) 0 else last
  }
  return next
}

/**
 * 获取上一个索引值
 */
fun List<*>.prevIndex(index: Int, loop: Boolean = true): Int {
  val last = lastIndex
  val prev = index - 1
  if (prev < 0) {
    return if (loop) last else 0
  }
  return prev
}

/**
 * 获取下一个元素
 */
fun <T> Array<T>.next(index: Int, loop: Boolean = true): T {
  return get(nextIndex(index, loop))
}

/**
 * 获取上一个元素
 */
fun <T> Array<T>.prev(index: Int, loop: Boolean = true): T {
  return get(prevIndex(index, loop))
}

/**
 * 获取枚举所有的值列表
 */
fun <T : Enum<*>> T.values(): Array<T> {
  return this.javaClass.enumConstants
}

/**
 * 获取下一个枚举
 */
fun <T : Enum<*>> T.next(loop: Boolean = true): T {
  return values().next(ordinal, loop)
}

/**
 * 获取上一个枚举
 */
fun <T : Enum<*>> T.prev(loop: Boolean = true): T {
  return values().prev(ordinal, loop)
}

fun Int.hexString(): String {
  return this.toString(16)
}

fun ByteArray.hexString(sep: String = ""): String {
  return map {
    // Each byte is written unsigned and without zero padding, so 0x0A gives "a" and 0xFF "ff".
    (it.toInt() and 0xff).toString(16)
  }.joinToString(sep)
}

fun Int.toByteArray(): ByteArray {
  return toString(2).map { it.toString().toByte() }.toByteArray()
}


/*
* 根据两个可比较对象生成一个降序排列  (a,b)
* 例如  desc(23, 887) == (887, 23)
 */
fun <T : Comparable<T>> desc(v1: T, v2: T): Pair<T, T> {
  // On a tie the arguments keep their given order.
  return if (v1 >= v2) {
    Pair(v1, v2)
  } else {
    Pair(v2, v1)
  }
}

/*
* 检测数值是否在两个值之间
* 取决于两者的大小
 */
fun <T : Comparable<T>> T.between(large: T, small: T): Boolean {
  // Both ends are inclusive whichever argument is larger, so 5.between(7, 3) is true.
  return if (large > small) {
    this >= small && this <= large
  } else {
    this >= large && this <= small
  }
}

fun Boolean.toByte() = if (this) 1.toByte() else 0.toByte()
fun Boolean.toInt() = if (this) 1 else 0
/**
 * Reads the byte as unsigned, so -1 becomes 255.
 */
fun Byte.toUInt() = toInt().and(0xFF)
