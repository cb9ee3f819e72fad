package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.prinoza.hhw.android.R

/**
 * itemType returns type, so type selects the adapter's view layout; placeholder defaults to a
 * drawable resource id.
 */
data class CommentPicture(
        val type: Int,
        val url: String?,
        val from: Int,
        val placeholderText: String? = null,
        val placeholder: Int? = R.drawable.evaluation_picture
) : MultiItemEntity {
    override val itemType: Int get() = type
}
