/*
 * Builds a four-row numeric keypad in code and forwards each press to one listener. The label of
 * each key also drives its click: a digit label goes to onClick as a String, the DELETE label
 * calls delete(), and the blank bottom-left cell does nothing. Presses are dropped until
 * setOnSoftKeyboardClickListener is called.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zenlato.app.base.utils.KtTools

/**
 * 交易密码数字键盘：1-9、0 和删除键
 */
class PayPasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** 键盘点击回调 */
    interface OnSoftKeyboardClickListener {
        /** 点击了数字键 */
        fun onClick(number: String)

        /** 点击了删除键 */
        fun delete()
    }

    /**
     * Null until a listener is set. The ?. calls below then skip the press.
     */
    private var listener: OnSoftKeyboardClickListener? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#FFF2F2F2"))
        // Rows appear top to bottom in this order. The empty label fills the bottom-left slot, so
        // 0 sits under 8 and delete sits under 9.
        val rows = listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
            listOf("", "0", DELETE)
        )
        val keyHeight = KtTools.dp2px(context, 52f).toInt()
        for (row in rows) {
            val rowLayout = LinearLayout(context).apply { orientation = HORIZONTAL }
            for (key in row) {
                val keyView = TextView(context).apply {
                    text = key
                    textSize = 22f
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#FF2F3635"))
                    // The blank key gets no white background, so it shows the keypad's own
                    // background and reads as empty.
                    if (key.isNotEmpty()) setBackgroundColor(Color.WHITE)
                    setOnClickListener {
                        // Dispatch compares the label text, so DELETE must differ from every digit
                        // label.
                        when (key) {
                            "" -> {}
                            DELETE -> listener?.delete()
                            else -> listener?.onClick(key)
                        }
                    }
                }
                // Width 0 with weight 1 gives each key an equal third of the row. The 1px margins
                // let the keypad background show between keys as grid lines.
                val lp = LayoutParams(0, keyHeight, 1f).apply { setMargins(1, 1, 1, 1) }
                rowLayout.addView(keyView, lp)
            }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnSoftKeyboardClickListener(listener: OnSoftKeyboardClickListener) {
        this.listener = listener
    }

    private companion object {
        /**
         * Label of the delete key. It is both shown on the key and matched in the click dispatch.
         */
        const val DELETE = "删除"
    }
}
