/*
 * Shows comment pictures as a two-type list. Type 0 is a placeholder tile with an optional
 * caption; type 1 is a loaded picture with a delete button. Taps on the delete button and on the
 * picture come through as child clicks. justShow hides the delete button for read-only display.
 */
package com.zenlato.app.base.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.CommentPicture
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class CommentPictureAdapter: BaseMultiItemQuickAdapter<CommentPicture, BaseViewHolder>(null){

    /**
     * Read only in convert, so rows already on screen change only after they are bound again.
     */
    var justShow = false

    init {
        addItemType(0, R.layout.adapter_comment_place_holder)
        addItemType(1, R.layout.adapter_evaluation_picture)
        addChildClickViewIds(R.id.ivDeleteCommentPic, R.id.ivCommentPicture)
    }


    override fun convert(holder: BaseViewHolder, item: CommentPicture) {
        when(item.itemType){
            0->{
                // Type 0 items must carry a non-null placeholder; the caption is hidden when it is
                // null or empty.
                holder.setImageResource(R.id.pic,item.placeholder!!)
                    .setText(R.id.tv,item.placeholderText)
                    .setGone(R.id.tv,item.placeholderText.isNullOrEmpty())
            }

            1->{
                holder.setGone(R.id.ivDeleteCommentPic,justShow)
                val source = item.url
                // Only items with from == 0 and a url not starting with "http" go through
                // generateImgPath. A relative path with from 0 gets expanded, while a full http
                // url, or any other from, is loaded as is.
                val loadSource =
                    (if (item.from == 0&& (source?.startsWith("http") != true)) generateImgPath(
                        source
                    )
                    else source)
                // The same default drawable shows while loading and on failure.
                Glide
                    .with(holder.itemView)
                    .load(loadSource)
                    .placeholder(R.drawable.default_placeholder)
                    .error(R.drawable.default_placeholder)
                    .into(holder.getView<ImageView>(R.id.ivCommentPicture))
            }

        }
    }

    fun justShow(justShow: Boolean){
        this.justShow = justShow
    }

    companion object

}
