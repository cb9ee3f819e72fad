/*
 * Binds each CommentInfoModel to a comment-list row: it loads the product image, shows the title,
 * and keeps a character counter next to the comment box.
 */
package com.zenlato.app.module.order

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.store.CommentInfoModel
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class EvaluateAdapter : BaseQuickAdapter<CommentInfoModel, BaseViewHolder>(R.layout.item_comment_list_layout) {
    override fun convert(holder: BaseViewHolder, item: CommentInfoModel) {
        // The same placeholder drawable shows while the image loads and when the load fails.
        Glide.with(context)
            .load(generateImgPath(item.skuImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))
        // A null title shows as an empty string.
        holder.setText(R.id.tvProductName, item.goodsTitle ?: "")
        val tvCommentLimit: AppCompatTextView = holder.getView(R.id.tvCommentLimit)
        // Only afterTextChanged does work; the other two callbacks do nothing.
        holder.getView<TextView>(R.id.etEvaluate).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // Counts characters after trimming surrounding whitespace, so "  ab " shows
                // "2/150"; the 150 is only text in this label.
                tvCommentLimit.text = "${editable?.toString()?.run { trim().toString().length }}/150"
            }
        })
    }
}
