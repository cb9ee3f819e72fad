package com.android.common.lib.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * Draws a red square outline through a ShapeDrawable, inset 10px from each edge.
 */
class PathView : View {
    private var shape: Shape? = null
    private var shapeDrawable: ShapeDrawable? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        // 创建一个100×100的矩形框的矢量图
        val lineWidth =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
        val path = Path()                           // 新建一个矢量图
        // Path coordinates are in a 100-by-100 unit space; that is also the viewport PathShape
        // scales from.
        path.moveTo(10f, 10f)                           // 移动到 (10,10)
        path.lineTo(100f, 10f)                          // 横向连接
        path.lineTo(100f, 100f)                         // 竖向连接
        path.lineTo(10f, 100f)                          // 横向反着连接
        path.close()                                    // 把线头尾连接
        // PathShape scales the path from the 100-by-100 viewport to the drawable bounds set in
        // onDraw.
        shape = PathShape(path, 100f, 100f)   // 创建Shape
        shapeDrawable =
            ShapeDrawable(shape)         // 用shape创建一个ShapeDrawable
        val paint: Paint = shapeDrawable!!.paint    // 获取到这个ShapeDrawable的画笔
        paint.color = Color.RED                         // 设置颜色
        paint.style = Paint.Style.STROKE                // 设置线条
        paint.strokeWidth = lineWidth                   // 设置线的粗细
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds are set on every draw so the outline follows size changes; they are raw pixels,
        // not dp.
        shapeDrawable!!.setBounds(
            10,
            10,
            width - 10,
            height - 10
        )    // 设置ShapeDrawable绘制的范围
        shapeDrawable!!.draw(canvas)                             // 开始绘制
    }
}
