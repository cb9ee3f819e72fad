/*
 * Describes an order to create: address, coupon, source, pay channel and a list of per-shop
 * OrderGoods, each holding GoodsVo lines with goods id, sku id and count. All three classes parcel
 * the same way: writeToParcel writes only the int 1, and each CREATOR reads that one int and
 * returns a new instance with default fields, so values set on an object do not pass through a
 * parcel.
 */
package com.zenlato.app.base.bean

import android.os.Parcel
import android.os.Parcelable

class EstablishOrderRequest() : Parcelable {
    //地址id
    var addressId: String = ""

    //优惠券id
    var userCouponId: Long? = 0

    //订单商品列表
    var orderGoodsList: ArrayList<OrderGoods> = arrayListOf()

    //来源id
    var fromId: Long? = null

    //来源类型
    var fromType: Int = 1

    //支付渠道
    var payChl: Int = 1

    /**
     * One shop's share of the order, with its own coupon id and remark.
     */
    class OrderGoods() : Parcelable {
        //物品id列表
        var goodsVoList: MutableList<GoodsVo>? = mutableListOf()

        //卖家id
        var shopId: Long = 0

        //用户优惠券id
        var userCouponId: Long? = 0

        //备注
        var remark: String? = null

        /**
         * One item line; skuCount starts at 1 but is nullable.
         */
        class GoodsVo() : Parcelable {
            //商品id
            var goodsId: Int = 0

            //sku id
            var skuId: Int = 0

            //购买数量
            var skuCount: Int? = 1

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<GoodsVo> {
                    override fun createFromParcel(parcel: Parcel): GoodsVo {
                        // Reads back the one int writeToParcel wrote; the value is not checked.
                        parcel.readInt()
                        return GoodsVo()
                    }

                    override fun newArray(size: Int): Array<GoodsVo?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(out: Parcel, flags: Int) {
                // Any field written here needs a matching read in CREATOR, in the same order.
                out.writeInt(1)
            }

        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OrderGoods> {
                override fun createFromParcel(parcel: Parcel): OrderGoods {
                    parcel.readInt()
                    return OrderGoods()
                }

                override fun newArray(size: Int): Array<OrderGoods?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EstablishOrderRequest> {
            override fun createFromParcel(parcel: Parcel): EstablishOrderRequest {
                parcel.readInt()
                // Returns defaults, with an empty orderGoodsList, so nested classes are never
                // read.
                return EstablishOrderRequest()
            }

            override fun newArray(size: Int): Array<EstablishOrderRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

}
