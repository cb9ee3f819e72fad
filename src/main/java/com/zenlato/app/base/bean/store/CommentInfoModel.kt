/*
 * Holds the amounts, goods, sku and order fields of one item and moves them between Android
 * components as a Parcelable. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, called by CREATOR.createFromParcel, reads them back in that same order, so the two
 * must be changed together. Each nullable Long gets a presence flag before its value, while
 * strings go straight through writeString.
 */
package com.zenlato.app.base.bean.store

import android.os.Parcel
import android.os.Parcelable

data class CommentInfoModel(
    var deliveryAmount: Long? = null, // 运费
    var goodsAmount: Long? = null,//  商品总价
    var goodsId: String? = null,
    var goodsImg: String? = null, //图片
    var goodsTitle: String? = null,
    var orderId: String? = null,
    var orderNo: String? = null,
    var skuCount: String? = null,
    var skuId: String? = null,
    var skuImg: String? = null,
    var skuPrice: Long? = null,
    var skuSpec: String? = null,
    var totalAmount: Long? = null,
) : Parcelable {
    // Nullable longs are stored as a presence flag (0/1) followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong()
    )

    /**
     * Writes 0 alone for a null amount, or 1 followed by the value; for example, a skuPrice of
     * 1999 becomes int 1 then long 1999, while a null totalAmount becomes just int 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val deliveryAmount = this.deliveryAmount
        if (deliveryAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(deliveryAmount)
        }
        val goodsAmount = this.goodsAmount
        if (goodsAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(goodsAmount)
        }
        // Strings carry no flag, and their order here must match the readString calls in the
        // constructor.
        parcel.writeString(goodsId)
        parcel.writeString(goodsImg)
        parcel.writeString(goodsTitle)
        parcel.writeString(orderId)
        parcel.writeString(orderNo)
        parcel.writeString(skuCount)
        parcel.writeString(skuId)
        parcel.writeString(skuImg)
        val skuPrice = this.skuPrice
        if (skuPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(skuPrice)
        }
        parcel.writeString(skuSpec)
        val totalAmount = this.totalAmount
        if (totalAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(totalAmount)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR as the Parcelable contract requires, so the framework can find it when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CommentInfoModel> {
        override fun createFromParcel(parcel: Parcel): CommentInfoModel {
            return CommentInfoModel(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<CommentInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
