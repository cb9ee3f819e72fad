/*
 * A single-line numeric input that cleans its own text as the user types. The init block reads
 * minValue, fixes the styling, adds a 4-character limit for plain number input and installs a
 * TextWatcher. Its afterTextChanged trims leading zeros, limits the digits and forwards the text
 * to an optional callback. The inputType is checked for exact equality, so other flag combinations
 * get no cleanup.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.zenlato.app.R
import org.json.JSONException

class SingleNumberLineEditText(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int
) : AppCompatEditText(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    /**
     * Passing editTextStyle keeps the platform's default EditText styling when the view is created
     * with attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

    /**
     * 信息变化回调
     */
    private var onTextChangeCallback: OnTextChangeCallback? = null

    override fun performClick(): Boolean {
        // Moves the cursor to the end on click, or to 0 when the text is null.
        setSelection(text?.length ?: 0)
        return super.performClick()
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SingleNumberLineEditText)
        // Used to replace a lone 0 and to reset the text after a failure; defaults to 1 when the
        // attribute is absent.
        val minValue: Int = array.getInt(R.styleable.SingleNumberLineEditText_minValue, 1)
        array.recycle()
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
        background = null
        setHintTextColor(Color.parseColor("#CDCDCD"))
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            // Only exact TYPE_CLASS_NUMBER gets this 4-character cap; the decimal type trims its
            // length in the watcher instead.
            filters = arrayOf(InputFilter.LengthFilter(4))
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The callback runs inside the try after every pass, including passes re-entered
                // by replace, so it can fire more than once per edit.
                try {
                    when (inputType) {
                        InputType.TYPE_CLASS_NUMBER -> {
                            if (editable != null && editable.startsWith("0")) {
                                if (editable.length > 1) {
                                    // Each replace re-enters this watcher, which checks the new
                                    // text again, so 007 becomes 07 and then 7. A lone 0 becomes
                                    // minValue, for example 1.
                                    editable.replace(0, 1, "")
                                } else {
                                    editable.replace(0, 1, minValue.toString())
                                }
                            }
                        }
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL -> {
                            if (editable != null && editable.startsWith("0")) {
                                // A leading zero is dropped unless the text starts with 0., so 05
                                // becomes 5. Text like 0.123 is instead cut to four characters,
                                // giving 0.12.
                                if (editable.length > 1 && !editable.startsWith("0.")) {
                                    editable.replace(0, 1, "")
                                } else if (editable.length > 4) {
                                    editable.replace(4, editable.length, "")
                                }
                            } else if (editable != null && editable.startsWith(".")) {
                                // A leading dot is removed, so the text never starts with a dot.
                                editable.replace(0, 1, "")
                            } else if (editable != null && editable.contains(".")) {
                                // Keeps at most two decimals. For 12.345, indexOf gives 2, so
                                // everything from index 5 is cut, giving 12.34.
                                if (editable.split(".")[1].length > 2) {
                                    editable.replace(editable.indexOf(".") + 3, editable.length, "")
                                }
                            } else {
                                // Whole numbers are capped at four digits, so 12345 becomes 1234.
                                if (editable.toString().length > 4) {
                                    editable?.replace(4, editable.toString().length, "")
                                }
                            }
                        }
                    }
                    (onTextChangeCallback)?.afterTextChanged(editable?.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception, including one thrown by the callback, resets the whole text
                    // to minValue.
                    editable?.replace(0, editable.length, minValue.toString())
                }

            }
        })
    }

    /**
     * Only one callback is kept; a later call replaces it.
     */
    fun setOnTextChangeCallback(callback: OnTextChangeCallback) {
        this.onTextChangeCallback = callback
    }

    /**
     * The callback may throw JSONException; the watcher catches it and resets the text to
     * minValue.
     */
    interface OnTextChangeCallback {
        /**
         * 信息变化回调
         */
        @Throws(JSONException::class)
        fun afterTextChanged(text: String?)
    }
}
