package com.zenlato.app.module.media.live

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenlato.app.base.entity.LiveRoom.Pusher
import kotlin.jvm.internal.Ref

/**
 * Forwards every click on the anchor's living controls to one static handler in LiveActivity,
 * passing the captured views and shared refs along with the clicked view.
 */
class LiveWatchActivityClickListener(
    val objectRef: Ref.ObjectRef<Pusher>,
    val activity: LiveActivity,
    val intRef: Ref.IntRef,
    val liveIm: TextView,
    val beautyBtn: AppCompatTextView,
    val liveMessage: LinearLayoutCompat,
    val likeBtn: ImageView,
    val progressIndicator: LinearProgressIndicator,
    val music: AppCompatImageView,
    val message: AppCompatTextView,
    val im: AppCompatTextView
) : View.OnClickListener {
    /**
     * Argument order must match the handler's parameter list exactly, since several arguments
     * share a type.
     */
    override fun onClick(view: View) {
        LiveActivity.onLivingViewClick(
            objectRef,
            activity,
            intRef,
            liveIm,
            beautyBtn,
            liveMessage,
            likeBtn,
            progressIndicator,
            music,
            message,
            im,
            view)
    }
}
