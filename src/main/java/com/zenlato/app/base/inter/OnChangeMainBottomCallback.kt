package com.zenlato.app.base.inter

//fragment 导航菜单切换
interface OnChangeMainBottomCallback {
    /** 切换到底部导航 [showTopIndex]，并选中其中的第 [showBottomIndex] 个子页 */
    fun showIndex(showTopIndex: Int, showBottomIndex: Int)
}
