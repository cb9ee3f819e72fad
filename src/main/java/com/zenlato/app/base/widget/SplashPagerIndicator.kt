/*
 * Draws three grey square markers in a row and a theme-coloured bar that slides between them while
 * a pager scrolls, as a MagicIndicator pager indicator. The navigator hands over tab geometry
 * through onPositionDataProvide. onLayout uses that list to place the markers, and onPageScrolled
 * uses it to place the bar, so nothing has bounds until the list has arrived. onPageScrolled only
 * sets the bar rectangle and invalidates. onDraw then paints the markers first and the bar over
 * them.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.zenlato.app.base.utils.KtTools
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

class SplashPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttrStyle: Int = 0
) :
    View(context, attrs, defAttrStyle), IPagerIndicator {


    /**
     * mXOffset trims the bar inward on both sides and mYOffset lifts it above the bottom edge;
     * both stay 0, so the bar spans the position data's full left-to-right extent and rests on the
     * bottom edge.
     */
    private var mXOffset: Float
    private var mYOffset: Float

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)


    private var mLineWidth: Float
    private var mLineHeight: Float
    private val mRoundRadius: Float

    private val mStartInterpolator: Interpolator = LinearInterpolator()
    private val mEndInterpolator: Interpolator = LinearInterpolator()

    /**
     * onLayout indexes this fixed three-entry list by position, which matches the three slots that
     * onMeasure sizes the view for.
     */
    private val mCircleRectList: List<RectF> = listOf(RectF(), RectF(), RectF())
    private val mLineRect: RectF = RectF()


    private val roundRectPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    private var mPositionDataList: List<PositionData>? = null

    init {
        mXOffset = 0F
        mYOffset = 0F
        mRoundRadius = 3f
        circlePaint.apply {
            color = Color.parseColor("#555555")
            style = Paint.Style.FILL
        }
        roundRectPaint.apply {
            color = ContextCompat.getColor(context, R.color.theme_color)
            style = Paint.Style.FILL
        }
        mLineHeight = KtTools.dp2px(context, 10f)
        mLineWidth = KtTools.dp2px(context, 19f)
    }


    /**
     * Each marker is a 10dp square whose left edge is index * (19dp + 10dp): 0dp, 29dp and 58dp.
     * It is centred on height / 2, which is integer division, so with a 20dp height it spans 5dp
     * to 15dp. The last marker ends at 68dp, the measured width.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (mPositionDataList != null) {
            for ((index, value) in mPositionDataList!!.withIndex()) {
                val rectF = mCircleRectList[index]
                val indexF = index.toFloat()
                rectF.left = indexF * mLineWidth + indexF * KtTools.dp2px(context, 10f)
                rectF.top = height / 2 - KtTools.dp2px(context, 5f).toFloat()
                rectF.right = rectF.left + KtTools.dp2px(context, 10f).toFloat()
                rectF.bottom = rectF.top + KtTools.dp2px(context, 10f).toFloat()
            }
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val dp10: Float = KtTools.dp2px(context, 10f)
        // Three 10dp slots plus two gaps of mLineWidth (19dp) give 30dp + 38dp = 68dp. The result
        // replaces whatever super.onMeasure chose, so the view ignores its layout params.
        val width = (dp10 * 3 + mLineWidth * 2).toInt()
        val height = KtTools.dp2px(context, 20f).toInt()
        setMeasuredDimension(width, height)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCircle(canvas)
        // The bar is drawn after the markers so it covers whichever marker it overlaps.
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, roundRectPaint)
    }


    private fun drawCircle(canvas: Canvas) {

        mCircleRectList.forEachIndexed { index, rectF ->
            Logger.d("第${index}个,rectF: left:${rectF.left},top:${rectF.top},right:${rectF.right},bottom:${rectF.bottom}")
            canvas.drawRoundRect(
                rectF,
                (rectF.right + rectF.left) / 2,
                (rectF.top + rectF.bottom) / 2,
                circlePaint
            )
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        if (mPositionDataList == null || mPositionDataList!!.isEmpty()) {
            return
        }
        // getImitativePositionData is used so that position + 1 still yields data when the current
        // page is the last entry.
        val current = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position)
        val next =
            FragmentContainerHelper.getImitativePositionData(mPositionDataList, position + 1)
        val leftX = current.mLeft + mXOffset
        val nextLeftX = next.mLeft + mXOffset

        val rightX = current.mRight - mXOffset
        val nextRightX = next.mRight - mXOffset

        // Both edges move linearly by positionOffset: with current.mLeft 0, next.mLeft 29dp and an
        // offset of 0.5, the left edge sits at 14.5dp.
        mLineRect.left =
            leftX + (nextLeftX - leftX) * mStartInterpolator.getInterpolation(positionOffset)
        mLineRect.right =
            rightX + (nextRightX - rightX) * mEndInterpolator.getInterpolation(positionOffset)
        // Uses the measured height, so with 20dp the bar occupies the lower 10dp (10dp to 20dp),
        // overlapping the lower half of the markers.
        mLineRect.top = (height - mLineHeight - mYOffset)
        mLineRect.bottom = (height - mYOffset)
        invalidate()
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPositionDataProvide(positionDataList: MutableList<PositionData>?) {
        // The list is kept by reference and not copied; until it is set, onLayout places nothing
        // and onPageScrolled returns early.
        mPositionDataList = positionDataList
    }
}
