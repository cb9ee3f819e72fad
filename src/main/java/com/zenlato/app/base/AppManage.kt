package com.zenlato.app.base

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import java.util.Stack

class AppManage {
companion object {
    // 存储 Activity 的栈
    private val activityStack = Stack<Activity>()
    // 添加 Activity 到栈中
    fun addActivity(activity: Activity) {
        // Activities are pushed in call order, so the last one added is treated as the top.
        activityStack.add(activity)
    }
    // 移除指定的 Activity
    fun removeActivity(activity: Activity) {
        // The keyboard is hidden before finish() while the activity still has its current focus.
        hideSoftKeyBoard(activity)
        activity.finish()
        activityStack.remove(activity)
    }
    // 移除所有 Activity
    fun removeAllActivity() {
        // Hides keyboards, finishes every tracked activity, then empties the stack.
        for (activity in activityStack) {
            hideSoftKeyBoard(activity)
            activity.finish()
        }
        activityStack.clear()
    }
    // 获取当前栈顶的 Activity
    fun getTopActivity(): Activity {
        // Throws NoSuchElementException when the stack is empty.
        return activityStack.lastElement()
    }
    // 隐藏软键盘
    fun hideSoftKeyBoard(activity: Activity) {
        val localView = activity.currentFocus
        val window =
            activity.getSystemService("input_method") as InputMethodManager
        // A null window token is passed when nothing has focus. The flag 2 is HIDE_NOT_ALWAYS.
        window.hideSoftInputFromWindow(localView?.windowToken, 2)
    }
}
}

// 使用方式
// 1. 在需要管理的 Activity 中，调用 AppManage.addActivity(this)
// 2. 在需要移除 Activity 的地方，调用 AppManage.removeActivity(activity)
// 3. 在需要移除所有 Activity 的地方，调用 AppManage.removeAllActivity()
// 4. 在需要获取栈顶 Activity 的地方，调用 AppManage.getTopActivity()
