/*
 * Carries a province id and name, and toString returns only the name.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

/**
 * 省份，与 City、Area 同形（AddressDao 用）。
 */
data class Province(
    val id: Int,
    val name: String
) : Serializable {
    override fun toString(): String {
        return name
    }
}
