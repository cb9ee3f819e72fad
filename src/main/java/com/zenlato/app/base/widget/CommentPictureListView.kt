/*
 * Shows pictures in a four-column grid backed by pictureList. refresh copies pictureList into the
 * adapter and appends the add cell while editing and below the limit of three. Picked gallery
 * paths are appended up to that limit. After setData, taps and deletes are ignored.
 */
package com.zenlato.app.base.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.common.lib.ext.openGallery
import com.zenlato.app.base.adapter.CommentPictureAdapter
import com.zenlato.app.base.bean.order.CommentPicture

/**
 * 图片九宫格：默认可编辑（末尾一个“添加图片”格，点开图库选择本地图片，可删除），
 * [setData] 后只用来展示给定图片。[getAdapterPictureList] 返回当前的图片（不含添加格）。
 */
class CommentPictureListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val mAdapter = CommentPictureAdapter()
    private val pictureList = arrayListOf<CommentPicture>()
    private val maxCount = 3
    private val addPlaceholder = CommentPicture(0, null, 1, "添加图片")

    init {
        layoutManager = GridLayoutManager(context, 4)
        isNestedScrollingEnabled = false
        adapter = mAdapter
        // The gallery opens only for an item of type 0, and getAdapterPictureList keeps only type
        // 1, so the add cell never counts as a picture.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (!mAdapter.justShow && mAdapter.data[position].itemType == 0) {
                pickPictures()
            }
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == com.prinoza.hhw.android.R.id.ivDeleteCommentPic && !mAdapter.justShow) {
                // The adapter item is the same object held in pictureList. refresh then brings the
                // add cell back once fewer than three pictures remain.
                pictureList.remove(mAdapter.data[position])
                refresh()
            }
        }
        refresh()
    }

    /**
     * 只展示：显示给定的图片，不能添加或删除。
     */
    fun setData(list: List<CommentPicture>) {
        mAdapter.justShow(true)
        pictureList.clear()
        pictureList.addAll(list)
        mAdapter.setList(ArrayList(pictureList))
    }

    fun getAdapterPictureList(): List<CommentPicture> = mAdapter.data.filter { it.itemType == 1 }

    private fun refresh() {
        val list = ArrayList<CommentPicture>(pictureList)
        // For example, two pictures give two cells plus the add cell, and three pictures give no
        // add cell.
        if (!mAdapter.justShow && pictureList.size < maxCount) {
            list.add(addPlaceholder)
        }
        mAdapter.setList(list)
    }

    private fun pickPictures() {
        val activity = findActivity(context) ?: return
        // The gallery is asked only for the free slots, for example one when two pictures are
        // held.
        openGallery(activity, { result ->
            result.forEach { media ->
                val path = media.compressPath ?: media.realPath ?: media.path
                // Each item uses the compressed path, then the real path, then the original path,
                // and an item with none is skipped. The size check keeps the total at three or
                // fewer.
                if (!path.isNullOrEmpty() && pictureList.size < maxCount) {
                    pictureList.add(CommentPicture(1, path, 1))
                }
            }
            refresh()
        }, {}, false, maxCount - pictureList.size)
    }

    private fun findActivity(ctx: Context): Activity? {
        var c: Context? = ctx
        // Unwraps ContextWrapper layers until it reaches an Activity. Without one, picking does
        // nothing.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
