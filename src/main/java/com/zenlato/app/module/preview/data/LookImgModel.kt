/*
 * Holds one preview entry whose imgType also serves as the adapter's multi-item view type.
 */
package com.zenlato.app.module.preview.data

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LookImgModel(val videoUrl:String?,val coverImg: String?, val imgType: Int,val stereoImg:String?) :MultiItemEntity{

    override val itemType: Int
        get() = imgType

}
