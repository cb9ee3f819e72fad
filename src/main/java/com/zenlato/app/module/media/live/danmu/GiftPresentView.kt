/*
 * Displays a gift danmaku line: the layout is inflated into the view at construction, and setInfo
 * writes the sender's nickname into the name label from that layout.
 */
package com.zenlato.app.module.media.live.danmu

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.zenlato.app.module.media.TCSimpleUserInfo
import com.prinoza.hhw.android.R

/**
 * 送礼物弹幕布局
 */
class GiftPresentView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0) : DanmakuView(context, attributeSet, defStyleAttrs) {

    /**
     * Looked up lazily, so the lookup runs only after init has inflated the layout.
     */
    private val tvPresentName by lazy { findViewById<TextView>(R.id.tvPresentName) }

    init {
        inflate(context, R.layout.layout_gift_present, this)
    }

    fun setInfo(userInfo: TCSimpleUserInfo) {
        tvPresentName.text = userInfo.nickname
    }
}
