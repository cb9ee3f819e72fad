/*
 * Shows a horizontal row of up to three picked images followed by a tappable add box. Tapping the
 * box asks the callback to pick images. The returned bitmaps are added just before the box, count
 * tracks how many are shown, and the box is removed once there are three. Each image has a delete
 * button that reports its child index to the callback, removes the image, and brings the box back
 * if the row was full. The callback must be set before tapping, or taps do nothing.
 */
package com.android.common.lib.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat

import com.android.common.lib.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class ProofImageLayout : LinearLayoutCompat {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        // The getter builds a new view on each access, so the box is built once and stored. That
        // way the same instance can later be removed and added back.
        mDefaultPlaceholder = defaultPlaceHolder
        addView(mDefaultPlaceholder)
    }

    // 已添加的凭证图片数量
    private var count = 0
    private lateinit var mDefaultPlaceholder: View
    private var mSelectProofImageCallback: SelectProofImageCallback? = null

    /**
     * Builds a 99dp square with a rounded background and a centered 30dp add icon, and wires its
     * click handler.
     */
    private val defaultPlaceHolder: View
        get() {
            val placeHolderIv = ImageView(context)
            placeHolderIv.setImageResource(R.drawable.add)
            placeHolderIv.scaleType = ImageView.ScaleType.CENTER_CROP
            val size: Int =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics)
                    .toInt()
            val ivLayoutParams = FrameLayout.LayoutParams(size, size)
            ivLayoutParams.gravity = Gravity.CENTER
            placeHolderIv.layoutParams = ivLayoutParams
            val placeHolderSize: Int =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99f, resources.displayMetrics)
                    .toInt()
            val placeHolderLayout = FrameLayout(context)
            placeHolderLayout.setBackgroundResource(R.drawable.shape_corner4)
            placeHolderLayout.layoutParams = LayoutParams(placeHolderSize, placeHolderSize)
            placeHolderLayout.addView(placeHolderIv)
            // lastClickTime is captured by this box's listener only, so taps within 500ms of the
            // last accepted tap are dropped.
            var lastClickTime = 0L
            placeHolderLayout.setOnClickListener {
                if (System.currentTimeMillis() - lastClickTime < 500) return@setOnClickListener
                lastClickTime = System.currentTimeMillis()
                // A null list adds nothing. take limits a batch to the free slots: with count 1
                // and five bitmaps returned, only two are added. Inserting at childCount - 1 keeps
                // the box last.
                mSelectProofImageCallback?.select { list ->
                    list?.take(3 - count)?.forEach {
                        addView(generateProofImage(it), childCount - 1)
                        count++
                    }
                    // A batch is cut to the images still free, so the count stops at three and
                    // the placeholder goes.
                    if (count == 3) {
                        removeView(mDefaultPlaceholder)
                    }
                }
            }
            return placeHolderLayout
        }


    /**
     * Wraps a bitmap in a 99dp square image with 4dp rounded corners and a delete icon pinned
     * top-right, inset 6dp. The container also keeps a 6dp gap on its right.
     */
    fun generateProofImage(bitmap: Bitmap): View {
        val containerFl = FrameLayout(context)
        val proofIv = QMUIRadiusImageView(context)
        proofIv.setImageBitmap(bitmap)
        proofIv.setBorderWidth(0)
        proofIv.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt())
        proofIv.scaleType = ImageView.ScaleType.CENTER_CROP
        val size: Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99f, resources.displayMetrics)
                .toInt()
        val ivLayoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(size, size)
        proofIv.layoutParams = ivLayoutParams
        containerFl.addView(proofIv)
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
        val deleteIv = AppCompatImageView(context)
        deleteIv.setImageResource(R.drawable.picture_delete)
        val deleteParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        deleteParams.gravity = Gravity.TOP or Gravity.RIGHT
        deleteParams.setMargins(0, margin, margin, 0)
        deleteIv.layoutParams = deleteParams
        containerFl.addView(deleteIv)
        deleteIv.setOnClickListener {
            // The image's current position, as earlier images may have gone.
            val index = indexOfChild(containerFl)
            // The callback is told the index before the view is removed, so the index still
            // matches the child's position at the time of the tap.
            mSelectProofImageCallback?.delete(index)
            removeView(containerFl)
            // At three images the box is not in the row, so it is appended back at the end. count
            // is only lowered after this check.
            if (count == 3) {
                addView(mDefaultPlaceholder)
            }
            count--
        }
        val containerParams = LayoutParams(size, size)
        containerParams.setMargins(0, 0, margin, 0)
        containerFl.layoutParams = containerParams
        return containerFl
    }

    /**
     * Without this the box's taps and the delete buttons only change the row, and nothing is
     * notified.
     */
    fun setSelectProofImageCallback(callback: SelectProofImageCallback) {
        this.mSelectProofImageCallback = callback
    }

    /**
     * select gets a function to call with the picked bitmaps, or with null when nothing was
     * picked. delete gets the removed image's index among this layout's children.
     */
    interface SelectProofImageCallback {
        fun select(invoke: (List<Bitmap>?) -> Unit)
        fun delete(index: Int)
    }

}
