/*
 * Serializable city record whose toString yields only its name, for display.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

public data class City(
        val id: Int,
        val parentId: Int,
        val name: String
) : Serializable {
    override fun toString(): String {
        return name
    }
}
