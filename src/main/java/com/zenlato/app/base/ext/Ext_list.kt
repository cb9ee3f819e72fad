/*
 * Takes up to a given number of leading items, even when the list is shorter.
 */
package com.zenlato.app.base.ext

/**
 * 返回[this]列表的前[count]项
 *
 * 列表的实际数量为[count]，则返回[count]；若列表的实际数量小于[count]，则返回列表的实际数量。
 */
infix fun <T : Any> List<T>.subMax(count: Int): List<T> {
    val listSize = size
    // For a 3-item list, subMax 5 gives all 3 items and subMax 2 gives the first 2. The result is
    // a subList view of the original list.
    return if (count > listSize) {
        subList(0, listSize)
    } else {
        subList(0, count)
    }
}
