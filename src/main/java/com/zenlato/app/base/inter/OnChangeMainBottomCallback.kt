package com.zenlato.app.base.inter

//fragment 导航菜单切换
interface OnChangeMainBottomCallback {
}
