/*
 * Cart response model: goods grouped per shop in cartShopList, plus a separate flat invalidList of
 * goods. ResponseCart and its nested classes are mutable holders whose fields are set after
 * construction. Each class defines equals, hashCode and toString over all of its fields. The
 * lateinit fields throw UninitializedPropertyAccessException if they are read before being
 * assigned, and that includes reads made by equals, hashCode or toString.
 */
package com.zenlato.app.module.cart.bean

class ResponseCart {
    /**
     * Either list may stay null. Equals treats two nulls as equal, and hashCode counts a null as
     * 0.
     */
    var cartShopList: List<ResponseCartItem>? = null
    var invalidList: List<ResponseCartGood>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResponseCart) return false

        if (cartShopList != other.cartShopList) return false
        if (invalidList != other.invalidList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cartShopList?.hashCode() ?: 0
        result = 31 * result + (invalidList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ResponseCart(cartShopList=$cartShopList, invalidList=$invalidList)"
    }


    /**
     * One shop's group of goods. shopId stays 0 until it is assigned.
     */
    class ResponseCartItem {
        var shopId: Long = 0
        lateinit var shopName: String
        lateinit var shopImg: String
        var updateTime: String? = null
        lateinit var cartGoodsList: List<ResponseCartGood>

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResponseCartItem) return false

            if (shopId != other.shopId) return false
            if (shopName != other.shopName) return false
            if (shopImg != other.shopImg) return false
            if (updateTime != other.updateTime) return false
            if (cartGoodsList != other.cartGoodsList) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the fields in declaration order with multiplier 31. updateTime contributes
            // 0 when it is null.
            var result = shopId.hashCode()
            result = 31 * result + shopName.hashCode()
            result = 31 * result + shopImg.hashCode()
            result = 31 * result + (updateTime?.hashCode() ?: 0)
            result = 31 * result + cartGoodsList.hashCode()
            return result
        }

        override fun toString(): String {
            return "ResponseCartItem(shopId=$shopId, shopName=$shopName, shopImg=$shopImg, updateTime=$updateTime, cartGoodsList=$cartGoodsList)"
        }

    }

    /**
     * One good as received. All the numeric fields default to 0 until they are set.
     */
    class ResponseCartGood {
        var createTime: String? = null
        var goodsId: Long = 0
        lateinit var goodsName: String
        var num: Int = 0
        var skuId: Long = 0
        lateinit var skuImg: String
        lateinit var skuName: String
        var skuPrice: Int = 0
        var skuStore: Int = 0
        var acId: Int = 0
        /**
         * Compares all ten fields. Two entries with the same skuId but a different num are
         * therefore unequal here, unlike CartBean, which compares skuId only.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResponseCartGood) return false

            if (createTime != other.createTime) return false
            if (goodsId != other.goodsId) return false
            if (goodsName != other.goodsName) return false
            if (num != other.num) return false
            if (skuId != other.skuId) return false
            if (skuImg != other.skuImg) return false
            if (skuName != other.skuName) return false
            if (skuPrice != other.skuPrice) return false
            if (skuStore != other.skuStore) return false
            if (acId != other.acId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = createTime?.hashCode() ?: 0
            result = 31 * result + goodsId.hashCode()
            result = 31 * result + goodsName.hashCode()
            // The Int fields are added directly, which matches calling hashCode() on them, since
            // Int.hashCode() returns the value itself.
            result = 31 * result + num
            result = 31 * result + skuId.hashCode()
            result = 31 * result + skuImg.hashCode()
            result = 31 * result + skuName.hashCode()
            result = 31 * result + skuPrice
            result = 31 * result + skuStore
            result = 31 * result + acId
            return result
        }

        override fun toString(): String {
            return "ResponseCartGood(createTime=$createTime, goodsId=$goodsId, goodsName=$goodsName, num=$num, skuId=$skuId, skuImg=$skuImg, skuName=$skuName, skuPrice=$skuPrice, skuStore=$skuStore, acId=$acId)"
        }

    }
}
