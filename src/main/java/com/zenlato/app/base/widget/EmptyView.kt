/*
 * A FrameLayout that shows an image and a hint text for empty states. The init block inflates the
 * child layout first, then applies the EmptyViewText and EmptyViewImg attributes to it.
 * setEmptyText lets code change the hint later.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.prinoza.hhw.android.R

/**
 * 封装emptyView
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both views are set once by initData. Later steps dereference them with !!, so initData must
     * run first.
     */
    private var mIvEmptyImg: ImageView? = null
    private var mTvEmptyHint: TextView? = null

    init {
        initData()
        initTypedArray(attrs, defStyleAttr)
    }

    /**
     * 实例化组件
     */
    fun initData() {
        // The layout is inflated with a null root, so the root's XML layout params are dropped and
        // addView applies this FrameLayout's defaults.
        val view = View.inflate(context, R.layout.empty_layout, null)
        mIvEmptyImg = view.findViewById(R.id.ivEmptyImg)
        mTvEmptyHint = view.findViewById(R.id.tvEmptyHint)
        addView(view)
    }

    /**
     * 获取属性值
     */
    fun initTypedArray(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(
            attrs, com.zenlato.app.R.styleable.EmptyView, defStyleAttr,
            0
        )
        val emptyHint: String? = array.getString(com.zenlato.app.R.styleable.EmptyView_EmptyViewText)
        val emptyDrawable: Drawable? = array.getDrawable(com.zenlato.app.R.styleable.EmptyView_EmptyViewImg)
        // Each attribute overrides the layout only when it is set, so an empty text or an absent
        // drawable keeps what the layout defines.
        if (!TextUtils.isEmpty(emptyHint)) {
            mTvEmptyHint!!.text = emptyHint
        }
        if (emptyDrawable != null) {
            mIvEmptyImg!!.setImageDrawable(emptyDrawable)
        }
        array.recycle()
    }

    /**
     * 设置emptyText
     */
    fun setEmptyText(message: String?): EmptyView {
        // Returns this so calls can be chained; a null message clears the hint.
        mTvEmptyHint!!.text = message
        return this
    }

}
