/*
 * Carries a cart settlement request across Android Parcels as a tree: the body holds a list of
 * shops, and each shop holds a list of SKUs with quantity and coupon ids. Each level's
 * writeToParcel writes its strings and child list in a fixed order, and its CREATOR reads that
 * same order back, calling the child type's writer and CREATOR for each list element. Any change
 * to field order must be made on both sides at every level.
 */
package com.zenlato.app.base.bean.order

import android.os.Parcel
import android.os.Parcelable

data class CartSettlementBody (
        var fromType: String? = null,
        var shopList: List<Shop>?=null,
        var userAddressId: String? = null,
        var userPlatformCouponId: String? = null
) : Parcelable{

    data class Shop (
            var shopId: String? = null,
            var skuList: List<Sku>? =null,
            var userShopCouponId: String? = null
    ) : Parcelable {
        data class Sku (
                var num: String? = null,
                var skuId: String? = null,
                var userGoodsCouponId: String? = null
        ) : Parcelable {
            /**
             * Field order here must match the reader's constructor argument order: num, skuId,
             * userGoodsCouponId.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(num)
                parcel.writeString(skuId)
                parcel.writeString(userGoodsCouponId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Sku> {
                override fun createFromParcel(parcel: Parcel): Sku {
                    return Sku(parcel.readString(), parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<Sku?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(shopId)
            // presence flag, then size and items without per-item flags
            val skus = skuList
            if (skus == null) {
                // A flag of 0 means null, while an empty list writes 1 then size 0 and reads back
                // as an empty list.
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(skus.size)
                for (sku in skus) {
                    // Skus are written inline with no class name or per-item null marker, so the
                    // reader must call Sku.createFromParcel exactly size times.
                    sku.writeToParcel(parcel, flags)
                }
            }
            parcel.writeString(userShopCouponId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Shop> {
            override fun createFromParcel(parcel: Parcel): Shop {
                val shopId = parcel.readString()
                // For example, flag 1 and size 2 consume two Skus before userShopCouponId is read,
                // while flag 0 skips the size read entirely.
                val skuList = if (parcel.readInt() == 0) null else List(parcel.readInt()) { Sku.createFromParcel(parcel) }
                return Shop(shopId, skuList, parcel.readString())
            }

            override fun newArray(size: Int): Array<Shop?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fromType)
        // presence flag, then size and items without per-item flags
        val shops = shopList
        if (shops == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(shops.size)
            for (shop in shops) {
                // Each Shop writes its own sku block inline, so a shop's data ends only after its
                // last Sku.
                shop.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(userAddressId)
        parcel.writeString(userPlatformCouponId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CartSettlementBody> {
        override fun createFromParcel(parcel: Parcel): CartSettlementBody {
            val fromType = parcel.readString()
            val shopList = if (parcel.readInt() == 0) null else List(parcel.readInt()) { Shop.createFromParcel(parcel) }
            // The two trailing reads run left to right, giving userAddressId then
            // userPlatformCouponId in the order they were written.
            return CartSettlementBody(fromType, shopList, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CartSettlementBody?> {
            return arrayOfNulls(size)
        }
    }
}
