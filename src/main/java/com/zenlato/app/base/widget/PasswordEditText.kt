/*
 * Holds up to six digits supplied by code and paints six boxes, with a dot in each box that has a
 * digit, instead of the text. The view takes no focus and never shows the system keyboard, so
 * digits arrive through addPassword and deletePassword. Each accepted change tells
 * passwordFullListener whether all six positions are filled. onDraw reads length() on every pass,
 * so the dots follow the current text.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.zenlato.app.base.utils.KtTools

/**
 * 交易密码输入框：6个格子，每输入一位画一个圆点；数字由 [PayPasswordView] 通过
 * [addPassword]/[deletePassword] 输入，不弹系统键盘
 */
class PasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    companion object {
        /** 密码位数 */
        const val PASSWORD_LENGTH = 6
    }

    /** 每次输入或删除后回调，参数为是否已输满 */
    var passwordFullListener: ((Boolean) -> Unit)? = null

    /**
     * Outline paint for the boxes. onDraw also uses its strokeWidth to inset each box, which keeps
     * the strokes of neighbouring boxes inside their own cells.
     */
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FFDDDDDD")
        strokeWidth = KtTools.dp2px(context, 1f)
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FF2F3635")
    }
    private val boxRect = RectF()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The length filter applies to setText as well, so the text never grows past six
        // characters.
        filters = arrayOf(InputFilter.LengthFilter(PASSWORD_LENGTH))
        isCursorVisible = false
        // No soft keyboard opens, and the view cannot take focus. Input comes only from the calls
        // below.
        showSoftInputOnFocus = false
        isFocusable = false
        isClickable = true
        isLongClickable = false
        // Guarantees at least 48dp of height, so the boxes have room even with a wrap_content
        // height.
        minHeight = KtTools.dp2px(context, 48f).toInt()
    }

    /** 追加一位数字 */
    fun addPassword(digit: String) {
        val current = text?.toString() ?: ""
        // When the text is already full, the call is ignored and the listener is not called.
        if (current.length >= PASSWORD_LENGTH) return
        // take trims the argument to the free positions. For example, with four digits entered and
        // "123" passed, only "12" is appended.
        setText(current + digit.take(PASSWORD_LENGTH - current.length))
        // This reports true only when this call filled the sixth position.
        passwordFullListener?.invoke(length() >= PASSWORD_LENGTH)
    }

    /** 删除最后一位 */
    fun deletePassword() {
        val current = text?.toString() ?: ""
        // On empty text nothing happens, and the listener is not called.
        if (current.isEmpty()) return
        setText(current.substring(0, current.length - 1))
        // Text is never full after a deletion, so false is always reported.
        passwordFullListener?.invoke(false)
    }

    override fun onDraw(canvas: Canvas) {
        // The digits themselves are never drawn, only a box per position and a dot per digit.
        val cellWidth = (width - paddingLeft - paddingRight) / PASSWORD_LENGTH.toFloat()
        // The top and bottom are inset by the stroke width so the box outlines are not clipped at
        // the view's edges.
        val top = paddingTop.toFloat() + boxPaint.strokeWidth
        val bottom = (height - paddingBottom).toFloat() - boxPaint.strokeWidth
        // The dot radius is an eighth of the cell's smaller side. For example, a 50px-wide,
        // 40px-high cell gets a 5px dot.
        val radius = minOf(cellWidth, bottom - top) / 8
        // Each digit already entered gets a dot in its box, starting from the left.
        val count = length()
        for (i in 0 until PASSWORD_LENGTH) {
            val left = paddingLeft + i * cellWidth
            boxRect.set(left + boxPaint.strokeWidth, top, left + cellWidth - boxPaint.strokeWidth, bottom)
            canvas.drawRect(boxRect, boxPaint)
            if (i < count) {
                canvas.drawCircle(boxRect.centerX(), boxRect.centerY(), radius, dotPaint)
            }
        }
    }
}
