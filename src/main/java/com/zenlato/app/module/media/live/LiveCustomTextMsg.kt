/*
 * Pairs an integer type with a replaceable TextMsg payload; the nested TextMsg class declares no
 * members.
 */
package com.zenlato.app.module.media.live

data class LiveCustomTextMsg(
    val type: Int,
    var data: TextMsg
){
    class TextMsg
}
