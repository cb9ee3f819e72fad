/*
 * Shows a one-line banner announcing that a member entered the live room. startEnterAnim fills the
 * text and grade-based background first, starts loading a badge image, slides the view in, and
 * suspends the caller before hiding it. When the badge arrives, setContent runs again and adds it.
 */
package com.zenlato.app.module.media.live.danmu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.util.TypedValue.applyDimension
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getGradientDrawable
import kotlinx.coroutines.delay
import com.prinoza.hhw.android.R

/**
 * 用户进入直播间提示
 */
class UserEnterView : DanmakuView {
    private val tvDanContent by lazy { findViewById<TextView>(R.id.tvDanContent) }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.layout_user_enter, this)
    }

    fun setContent(drawable: Drawable?, tcChatEntity: TCChatEntity) {
        val userGrade = tcChatEntity.userGrade
        val fansGrade = tcChatEntity.fansGrade
        val senderName = tcChatEntity.senderName
        tvDanContent.text = "${senderName}进入直播间"
        drawable?.run {
            // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
            // badge's intrinsic size first.
            setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tvDanContent.setCompoundDrawables(this, null, null, null)
            tvDanContent.compoundDrawablePadding = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
        }

        // userGrade 1 to 19 takes the first pair of colours, 20 and above the second, and 0 or
        // negative the third; getGradientDrawable is called on this 11dp value in every branch.
        val applyDimension =
            applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, resources.displayMetrics)
        //用户等级设置背景
        background = if (userGrade > 0 && userGrade < 20) {
            applyDimension.getGradientDrawable(
                Color.parseColor("#805E6B6E"), Color.parseColor("#808AB5BA")
            )
        } else if (userGrade >= 20) {
            applyDimension.getGradientDrawable(
                Color.parseColor("#999534E6"),
                Color.parseColor("#99D83BFF")
            )
        } else {
            applyDimension.getGradientDrawable(
                Color.parseColor("#FD8B53"),
                Color.parseColor("#F85F64")
            )
        }
    }

    /**
     * Shows the entering member: the banner slides in from the left, stays for a moment, then
     * hides. The grade badge is drawn in front of the name once its image has loaded.
     */
    suspend fun startEnterAnim(tcChatEntity: TCChatEntity) {
        setContent(null, tcChatEntity)
        // The member's grade image is used whenever it is non-null, even if it is empty; an empty
        // value means no badge is loaded.
        val img = tcChatEntity.userGradeImg ?: tcChatEntity.fansGradeImg
        if (!img.isNullOrEmpty()) {
            Glide.with(this).load(img.generateImgPath()).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Runs after the asynchronous load, possibly after the banner is hidden; it
                    // rewrites the text and background together with the badge.
                    setContent(resource, tcChatEntity)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
        visibility = View.VISIBLE
        // Starting one screen width to the left lets the 300 ms animation slide the banner fully
        // into view.
        translationX = -resources.displayMetrics.widthPixels.toFloat()
        animate().translationX(0f).setDuration(300).start()
        // The 2500 ms count starts with the animation, so the banner rests for about 2200 ms.
        // Callers that await each call show banners one at a time. A cancellation here skips the
        // hide.
        delay(2500)
        visibility = View.GONE
    }
}
