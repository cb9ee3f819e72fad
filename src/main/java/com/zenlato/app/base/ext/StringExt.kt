/*
 * Null-skipping string concatenation, plus digit-only parsing to Long or Int that falls back to
 * zero.
 */
package com.zenlato.app.base.ext

import java.util.regex.Pattern

fun toStringBuilder(vararg str: String?): String {
    val builder = StringBuilder()
    for (string in str) {
        if (string != null) {
            builder.append(string)
        }
    }
    return builder.toString()
}

/**
 * isNumber accepts only ASCII digits, so "-5" gives 0; a digit string too long for the type also
 * gives 0.
 */
fun String?.strToLong() =
    if (isNullOrEmpty() || !isNumber()) {
        0L
    } else {
        toLongOrNull() ?: 0L
    }

fun String?.strToInt() =
    if (isNullOrEmpty() || !isNumber()) {
        0
    } else {
        toIntOrNull() ?: 0
    }

fun String?.isNumber(): Boolean {
    val isNum = Pattern.compile("^[0-9]*$")
    return isNum.matcher(this ?: "")
        .matches()
}
