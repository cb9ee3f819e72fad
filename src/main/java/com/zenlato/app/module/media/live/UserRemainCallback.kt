/*
 * Copies the coin balance from a UserRemain into a shared IntRef and an optional TextView.
 */
package com.zenlato.app.module.media.live

import android.widget.TextView
import com.zenlato.app.base.bean.mine.UserRemain
import kotlin.jvm.internal.Ref

class UserRemainCallback(
    private val remain: Ref.IntRef,
    private val tvVirtualMoney: TextView?,
) : (UserRemain) -> Unit {

    override fun invoke(value: UserRemain) {
        // Set even when tvVirtualMoney is null, so the IntRef's other holders still see the new
        // count.
        remain.element = value.coins
        tvVirtualMoney?.text = value.coins.toString()
    }
}
