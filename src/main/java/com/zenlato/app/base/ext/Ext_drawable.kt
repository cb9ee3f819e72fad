/*
 * Builds solid rounded-rectangle, circle and horizontal-gradient drawables, and converts dp values
 * to pixels for corner sizes. Each single-radius overload expands its radius into the eight-value
 * array that RoundRectShape and setCornerRadii expect, which is an x and a y radius for each
 * corner. It then delegates to the array overload. Radii are used as pixels, so callers convert dp
 * with corner first.
 */
package com.zenlato.app.base.ext

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.util.TypedValue

val Float.corner
    /**
     * Uses the system display metrics, so on a screen with density 2.0, 8f.corner gives 16 pixels.
     */
    @JvmName("dpCorner") get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

fun getCorner(dp: Float): Float = dp.corner

@JvmName("getCornerOnFloat")
fun Float.getCorner(): Float = corner

fun getShapeDrawable(radius: Float, color: Int): ShapeDrawable {
    val cornerRadius = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    return getShapeDrawable(cornerRadius, color)
}

fun getShapeDrawable(cornerRadius: FloatArray, color: Int): ShapeDrawable {
    // Null inset and inner radii give a filled shape with no hole.
    val shape = RoundRectShape(cornerRadius, null, null)
    return ShapeDrawable(shape).apply {
        paint.color = color
        paint.style = Paint.Style.FILL
    }
}

/**
 * OvalShape fills the drawable bounds, so the result is a circle only when those bounds are
 * square.
 */
fun getCircleShapeDrawable(color: Int): ShapeDrawable {
    val shape = OvalShape()
    return ShapeDrawable(shape).apply {
        paint.color = color
        paint.style = Paint.Style.FILL
    }
}

fun getGradientDrawable(radius: Float, startColor: Int, endColor: Int): GradientDrawable {
    val cornerRadius = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    return getGradientDrawable(cornerRadius, startColor, endColor)
}

@JvmName("floatGetGradientDrawable")
fun Float.getGradientDrawable(startColor: Int, endColor: Int): GradientDrawable =
    getGradientDrawable(this, startColor, endColor)

fun getGradientDrawable(cornerRadius: FloatArray, startColor: Int, endColor: Int): GradientDrawable {
    // With LEFT_RIGHT, startColor sits at the left edge and endColor at the right edge.
    return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)).apply {
        shape = GradientDrawable.RECTANGLE
        setCornerRadii(cornerRadius)
    }
}
