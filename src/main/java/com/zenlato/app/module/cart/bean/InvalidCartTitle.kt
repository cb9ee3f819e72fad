/*
 * Header row for the invalid section of the cart, with itemType -2 by default. Its shopId defaults
 * to the same -999999 marker that CartBean treats as invalid. Unlike CartShop, equality covers
 * every field, so toggling check or isEdit, or changing count, changes both equals and hashCode.
 */
package com.zenlato.app.module.cart.bean

class InvalidCartTitle(
    val shopName: String? = null,
    val img: String? = null,
    var count: Int,
    override var check: Boolean = false,
    override val itemType: Int = -2,
    override var isEdit: Boolean = false,
    override val shopId: Long = -999999L
) : ICartBean {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InvalidCartTitle) return false

        if (shopName != other.shopName) return false
        if (img != other.img) return false
        if (count != other.count) return false
        if (check != other.check) return false
        if (itemType != other.itemType) return false
        if (isEdit != other.isEdit) return false
        if (shopId != other.shopId) return false

        return true
    }

    override fun hashCode(): Int {
        // shopName and img are nullable. Kotlin's hashCode() on a null value returns 0, so the
        // hash still works when they are absent.
        var result = shopName.hashCode()
        result = 31 * result + img.hashCode()
        result = 31 * result + count
        result = 31 * result + (if (check) 1 else 0)
        result = 31 * result + itemType
        result = 31 * result + (if (isEdit) 1 else 0)
        result = 31 * result + shopId.hashCode()
        return result
    }

    override fun toString(): String {
        return "InvalidCartTitle(shopName=$shopName, img=$img, count=$count, check=$check, itemType=$itemType, isEdit=$isEdit, shopId=$shopId)"
    }


}
