/*
 * Serializable area record that refers to its parent by id; its string form is just the name.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

data class Area(
    val id: Int,
    val parentId: Int,
    val name: String,
    val supportDelivery: Boolean,
    val faraway: Boolean,
) : Serializable {
    override fun toString(): String {
        return name
    }
}
