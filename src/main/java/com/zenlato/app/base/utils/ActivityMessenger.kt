/*
 * Packs key/value pairs into an Intent as extras and starts activities with them. Each pair's
 * value is matched on its runtime type and passed to the matching Intent.putExtra overload. The
 * fragment shortcut builds an explicit Intent for the reified activity class, fills it this way
 * and starts it, so the fragment must be attached for requireContext to succeed.
 */
package com.zenlato.app.base.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * The suppression covers the array casts below, which are made only after isArrayOf has checked
 * the element type.
 */
@Suppress("UNCHECKED_CAST")
fun Intent.putExtras(vararg params: Pair<String, Any>): Intent {
    if (params.isEmpty()) return this
    // Branch order matters: a String is also a CharSequence and Serializable, so earlier, more
    // specific branches win. A value that matches no branch adds nothing.
    params.forEach { pair ->
        when (val value = pair.second) {
            is Int -> putExtra(pair.first, value)
            is Byte -> putExtra(pair.first, value)
            is Char -> putExtra(pair.first, value)
            is Long -> putExtra(pair.first, value)
            is Float -> putExtra(pair.first, value)
            is Short -> putExtra(pair.first, value)
            is Double -> putExtra(pair.first, value)
            is Boolean -> putExtra(pair.first, value)
            is Bundle -> putExtra(pair.first, value)
            is String -> putExtra(pair.first, value)
            is IntArray -> putExtra(pair.first, value)
            is ByteArray -> putExtra(pair.first, value)
            is CharArray -> putExtra(pair.first, value)
            is LongArray -> putExtra(pair.first, value)
            is FloatArray -> putExtra(pair.first, value)
            is Parcelable -> putExtra(pair.first, value)
            is ShortArray -> putExtra(pair.first, value)
            is DoubleArray -> putExtra(pair.first, value)
            is BooleanArray -> putExtra(pair.first, value)
            is CharSequence -> putExtra(pair.first, value)
            is Array<*> -> when {
                // For example, arrayOf("a", "b") goes to the String array overload, while arrays
                // of other element types are stored as a Serializable.
                value.isArrayOf<String>() -> putExtra(pair.first, value as Array<String>)
                value.isArrayOf<Parcelable>() -> putExtra(pair.first, value as Array<Parcelable>)
                value.isArrayOf<CharSequence>() -> putExtra(pair.first, value as Array<CharSequence>)
                else -> putExtra(pair.first, value as Serializable)
            }
            is Serializable -> putExtra(pair.first, value)
        }
    }
    // Returns the same Intent so calls can be chained, as startActivity does.
    return this
}

/**
 * Starts activity [T] from this fragment with the given pairs as extras (see [putExtras]).
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any>) {
    startActivity(Intent(requireContext(), T::class.java).putExtras(*params))
}
