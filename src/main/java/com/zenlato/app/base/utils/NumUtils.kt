/*
 * Formats counts into a text pattern by replacing each {index} placeholder with the matching
 * number, shortened with a 'w' or 'y' suffix once it reaches 10000.
 */
package com.zenlato.app.base.utils

class NumUtils {
    companion object {
        fun format(pattern: String, defaultStr: String?, vararg nums: Long): String {
            // A single zero returns defaultStr, or "0" when that is null; a zero among several
            // numbers is still substituted normally.
            if (1 == nums.size && 0L == nums[0]) {
                return defaultStr ?: "0"
            }
            var rt = pattern
            for (index in nums.indices) {
                val num = nums[index]
                rt = rt.replace("{$index}", num.format2())
            }
            return rt
        }

        /** Int counts, formatted as [format] does for Long. */
        fun format(pattern: String, defaultStr: String?, vararg nums: Int): String =
            format(pattern, defaultStr, *LongArray(nums.size) { nums[it].toLong() })


        fun Long.format2(): String {
            if (this < 10000L) {
                return this.toString()
            }
            val thisString = this.toString()
            val strLength = thisString.length
            val chineseWord = if (strLength < 9) 'w' else 'y'
            // splitPoint - 1 leading digits form the whole part, and the next digit becomes the
            // one decimal: 123456 has 6 digits, 6 % 4 = 2, split 3, giving "12.3w"; 12345678 has 8
            // % 4 = 0, split 5, giving "1234.5w".
            val splitPoint = let {
                val rSplit = strLength % 4
                if (rSplit == 0) {
                    5
                } else {
                    rSplit + 1
                }
            }

            val pre1 = thisString.substring(0, splitPoint - 1)
            val pre2 = thisString[splitPoint - 1]
            // Later digits are cut, not rounded, and a zero decimal is dropped, so 100000 gives
            // "10w" and 129999 gives "12.9w".
            if ('0' == pre2) {
                return pre1 + chineseWord
            }
            return "$pre1.$pre2$chineseWord"
        }
    }
}
