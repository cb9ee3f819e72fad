/*
 * Sealed Int-coded status type; DOWN is a class, so each DOWN() is a new instance with code 5.
 */
package com.zenlato.app.module.order.info.data

sealed class VideoStatus (
    val status: Int
) {
    class DOWN : VideoStatus(5)
}
