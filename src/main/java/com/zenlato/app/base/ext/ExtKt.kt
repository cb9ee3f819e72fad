/*
 * Kotlin extension helpers for the app's UI layer: coroutine launchers that tie a request to a
 * loading dialog and error toasts, login-state checks backed by tokens stored in
 * AppApplication.sp, a blocking token refresh, factories for dialogs and popups, and debounced
 * click listeners. The launchers route failures to the caller's onError through a
 * CoroutineExceptionHandler and then to toasts (handleException or showToast) in
 * invokeOnCompletion, so a failure reaches both. checkLogin(context, ...) may refresh the access
 * token through synchronizeGetAccessToken before calling onNext, while the no-argument checkLogin
 * only reads the stored expiry times.
 */
package com.zenlato.app.base.ext

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.AppManage
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.login.RefreshTokenResult
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.http.RetrofitClient
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.base.widget.LoadingDialog
import com.zenlato.app.module.login.LoginActivity
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.HttpException

/**
 * 处理网络请求
 */
fun <T : Any> AppCompatActivity.launchWithNonResult(
    block: suspend () -> BaseResult<T>,
    onSuccess: suspend (T) -> Unit,
    onError: (Throwable) -> Unit,
    autoLoadingCloseable: Boolean,
) {
    // Only created when autoLoadingCloseable is true; the completion handler dismisses it whether
    // the job succeeds, fails or is cancelled.
    var loadingDialog: LoadingDialog? = null
    if (autoLoadingCloseable) {
        loadingDialog = showLoading()
    }
    // lifecycleScope cancels this job when the activity is destroyed, and handleException ignores
    // the resulting CancellationException.
    val job = lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
        onError.invoke(throwable)
    }) {
        // A non-null data field is required on success, so a successful response with null data is
        // reported as an error and not passed to onSuccess.
        val result = block()
        if (result.isSuccess()) {
            val data = result.data ?: throw RuntimeException("返回结果为null")
            onSuccess.invoke(data)
        } else {
            // The server message and code travel in ApiException so that handleException can show
            // the message and act on specific codes.
            throw ApiException(result.msg, result.code)
        }
    }
    job.invokeOnCompletion {
        loadingDialog?.dismiss()
        // On a failure, onError has already run through the exception handler; this then shows a
        // toast and, for some ApiException codes, opens the login screen.
        handleException(it)
    }
}

fun checkLogin(
    context: Context,
    onNext: () -> Unit,
    login: () -> Unit = { context.startActivity(Intent(context, LoginActivity::class.java)) }
) {
    // The refresh token is checked first. Without one, nothing can be refreshed, so the user goes
    // straight to login.
    val refreshToken = AppApplication.sp?.decodeString("refresh_token")
    if (refreshToken.isNullOrEmpty()) {
        login.invoke()
        return
    }
    val refreshTokenExpire = AppApplication.sp?.decodeLong("refresh_expire") ?: 0L
    // A refresh token that expires within 300000 ms (five minutes) counts as expired. For example,
    // an expiry 200000 ms from now sends the user to login.
    if (refreshTokenExpire - System.currentTimeMillis() <= 300000L) {
        login.invoke()
        return
    }
    val accessToken = AppApplication.sp?.decodeString("access_token")
    val accessTokenExpire = AppApplication.sp?.decodeLong("access_expire") ?: 0L
    // A stored access token that has not yet expired needs no network call.
    if (!accessToken.isNullOrEmpty() && (accessTokenExpire - System.currentTimeMillis() > 0L)) {
        onNext.invoke()
        return
    }
    val dialog = context.showLoading()
    // This scope is not tied to any lifecycle, so the refresh completes even if the screen closes.
    // The empty handler discards errors, and synchronizeGetAccessToken already catches its own.
    CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ ->

    }) {
        // A null result covers every refresh failure: HTTP error, empty body, unsuccessful result
        // or exception.
        val refreshTokenResult = synchronizeGetAccessToken(refreshToken)
        if (refreshTokenResult == null) {
            withContext(Dispatchers.Main) {
                login.invoke()
            }
        } else {
            // The new tokens are saved before onNext runs, so code in onNext sees them.
            AppTools.updateToken(refreshTokenResult)
            withContext(Dispatchers.Main) {
                onNext.invoke()
            }
        }
    }.invokeOnCompletion {
        dialog.dismiss()
    }
}

fun AppCompatActivity.launchIO(
    block: suspend () -> Unit,
    onError: (Throwable) -> Unit = {},
    autoLoadingCloseable: Boolean = false
) {
    var loading: LoadingDialog? = null
    // The dialog is shown before launch, on the caller's thread.
    if (autoLoadingCloseable) loading = showLoading()

    // Dispatchers.IO runs block off the main thread, so block must switch to Main itself to touch
    // views.
    val job = lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
        onError(throwable)
    }) {
        block()
    }

    job.invokeOnCompletion {
        // Completion can run on an IO thread, so dismissing the dialog is posted to the UI thread.
        runOnUiThread {
            loading?.apply { dismiss() }
            loading = null
        }
        // ApiException shows its error field; any other throwable shows its message, with "出错了" as
        // the fallback for both.
        it?.run { if (this is ApiException) showToast(this.error ?: "出错了") else showToast(this.message ?: "出错了") }
    }
}

fun AppCompatActivity.launchUI(
    block: suspend () -> Unit,
    onError: (String) -> Unit = {}
) {
    // Runs on lifecycleScope's default main dispatcher; onError receives only the message, falling
    // back to "未知异常".
    val job = lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
        onError(throwable.message ?: "未知异常")
        throwable.printStackTrace()
    }) {
        block()
    }
    job.invokeOnCompletion { throwable ->
        throwable?.run { if (this is ApiException) showToast(this.error ?: "出错了") else showToast(this.message ?: "出错了") }
    }
}

fun checkPhone(phone: String?): Boolean {
    // Matches exactly eleven digits whose first digit is 1; null, empty and twelve-digit input all
    // return false.
    val regex: Regex = "^1\\d{10}\$".toRegex()
    return if (phone.isNullOrEmpty()) false else regex.matches(phone)
}

fun checkLogin(): Boolean {
    val refreshToken = AppApplication.sp?.decodeString("refresh_token")
    if (refreshToken.isNullOrEmpty()) return false
    val refreshTokenExpire = AppApplication.sp?.decodeLong("refresh_expire") ?: 0L
    // Unlike checkLogin(context, ...), there is no five-minute margin: the token is expired once
    // now is at or past refresh_expire, and no refresh is attempted.
    if (System.currentTimeMillis() - refreshTokenExpire >= 0L) return false

    val accessToken = AppApplication.sp?.decodeString("access_token")
    val accessTokenExpire = AppApplication.sp?.decodeLong("access_expire") ?: 0L
    // True only when an access token exists and now is before access_expire. An access_expire of 0
    // from a missing key always gives false.
    return !(accessToken.isNullOrEmpty() || (System.currentTimeMillis() - accessTokenExpire >= 0L))
}

fun synchronizeGetAccessToken(
    refreshToken: String?
): RefreshTokenResult? {
    // A string literal is interned, so every caller locks the same object and refresh calls in the
    // process run one at a time.
    synchronized("t23nasgn2y43ygwevbgsdvbga") {
        try {
            val call = RetrofitClient.tokenApi().refreshAccessTokenAsync(refreshToken)
            // execute() blocks the calling thread, so this must never be called on the main
            // thread; checkLogin calls it from Dispatchers.IO.
            val response = call.execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    Logger.d("获取access token 失败：${response.errorBody()?.string()}")
                } else if (body.isSuccess()) {
                    return body.data ?: run {
                        Logger.d("获取access token 失败：返回数据为null")
                        null
                    }
                } else {
                    Logger.d("获取access token 失败：${body.msg},${body.code}")
                }
            } else {
                Logger.d("获取access token 失败：${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on every failure path, including a caught exception; only a successful body with
        // data returns early.
        return null
    }
}

fun handleException(throwable: Throwable?, autoShowToastClose: Boolean = true) {
    if (throwable == null) return
    // Cancellation, such as a lifecycleScope job ending with its activity, is silent.
    if (throwable is CancellationException) return
    var msg: String?
    when (throwable) {
        is ConnectTimeoutException -> msg = "连接超时,请检查网络链接"
        is SocketTimeoutException -> msg = "连接超时,请检查网络链接"
        is HttpException -> msg = "网络错误,请检查网络链接"
        is UnknownHostException -> msg = "网络错误,请检查网络链接"
        is ApiException -> {
            msg = throwable.error
            // Each of these three codes opens LoginActivity over the current top activity; every
            // other code only shows its message.
            when (throwable.code) {
                "APP_API_0202" -> LoginActivity.startFromError(AppManage.getTopActivity(), true)
                "APP_API_0203" -> LoginActivity.startFromError(AppManage.getTopActivity(), true)
                "APP_API_0205" -> LoginActivity.startFromError(AppManage.getTopActivity(), true)
            }
        }
        else ->{
            msg = "出错了"
        }
    }
    // When autoShowToastClose is false, the method still opens LoginActivity for those codes but
    // shows nothing.
    if (autoShowToastClose)
        showToast(msg ?: "出错了")
}

/**
 * 显示全屏背景弹窗
 */
fun showPopupWindow(
    context: Context,
    layoutRes: Int
): PopupWindow {
    val popupWindow = PopupWindow(context)
    popupWindow.width = WindowManager.LayoutParams.MATCH_PARENT
    popupWindow.height = WindowManager.LayoutParams.MATCH_PARENT
    // Focusable and outside-touchable let the popup take input and close when touched outside its
    // bounds.
    popupWindow.isFocusable = true
    popupWindow.isTouchable = true
    popupWindow.isOutsideTouchable = true
    val popupView = LayoutInflater.from(context).inflate(layoutRes, null)
    popupWindow.contentView = popupView
    // setTouchModal exists only from API 29 (Q), hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) popupWindow.isTouchModal = false
    popupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.trans_bg))
    popupWindow.animationStyle = R.style.pop_animation
    popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    // The inflated root fills the screen, so a tap anywhere on it that no child consumes closes
    // the popup.
    popupView.setOnClickListener {
        popupWindow.dismiss()
    }
    return popupWindow
}



/**
 * 展示支付方式选择弹窗
 */
fun showPayPopupWindow(
    context: Context,
    onPay: (type: Int) -> Unit,
    onCancel: () -> Unit,
): BottomSheetDialog {
    val bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
    val view = LayoutInflater.from(context).inflate(R.layout.popup_pay, null)
    bottomSheetDialog.setContentView(view)
    // The Wx option starts selected, matching the default state expected from the layout. Each
    // option's click handler swaps the two indicator images.
    var isWx = true
    val ivWxPaySelected = view.findViewById<ImageView>(R.id.ivWxPaySelected)
    val ivALiPaySelected = view.findViewById<ImageView>(R.id.ivALiPaySelected)
    view.findViewById<Button>(R.id.btnPay).setOnClickListener {
        bottomSheetDialog.dismiss()
        // The dialog closes before the callback; the callback receives type 2 for the Wx option
        // and 1 for the Ali option.
        onPay.invoke(if (isWx) 2 else 1)
    }
    view.findViewById<ConstraintLayout>(R.id.layoutWxPay).setOnClickListener {
        isWx = true
        ivWxPaySelected.setImageResource(R.drawable.pay_method_active)
        ivALiPaySelected.setImageResource(R.drawable.pay_method_normal)
    }
    view.findViewById<ConstraintLayout>(R.id.layoutAliPay).setOnClickListener {
        isWx = false
        ivWxPaySelected.setImageResource(R.drawable.pay_method_normal)
        ivALiPaySelected.setImageResource(R.drawable.pay_method_active)
    }
    // Only cancellation (back or a touch outside) calls onCancel; dismissing through btnPay does
    // not.
    bottomSheetDialog.setOnCancelListener { onCancel.invoke() }
    return bottomSheetDialog
}

fun showAlertDialog(
    context: Context,
    layout: View
): AlertDialog{
    // The dialog is created but not shown; the caller calls show().
    val dialog = AlertDialog.Builder(context)
        .setView(layout)
        .create()
    return dialog
}

fun showMyDialog(context: Context, layout: View): Dialog {
    val dialog = Dialog(context)
    dialog.setContentView(layout)
    // A transparent window background lets the layout's own shape and margins show instead of the
    // default dialog frame.
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    return dialog
}

fun showMyDialog(context: Context, layoutRes: Int): Dialog {
    val dialog = Dialog(context)
    dialog.setContentView(layoutRes)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    return dialog
}

fun showMyDialog(
    context: Context,
    layoutRes: Int,
    block: (Dialog) -> Unit
): Dialog {
    val dialog = Dialog(context)
    dialog.setContentView(layoutRes)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    // block runs before show(), so it can bind views and listeners before the dialog appears.
    block(dialog)
    dialog.show()
    return dialog
}

fun showBottomDialog(
    context: Context,
    layoutRes: Int,
    block: BottomSheetDialog.() -> Unit
): BottomSheetDialog {
    val dialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
    // Unlike the block overload, this one returns the dialog without showing it.
    dialog.setDismissWithAnimation(true)
    dialog.setContentView(layoutRes)
    dialog.block()
    dialog.show()
    return dialog
}

fun showBottomDialog(
    context: Context,
    layoutRes: Int,
): BottomSheetDialog {
    val dialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
    dialog.setDismissWithAnimation(true)
    dialog.setContentView(layoutRes)
    return dialog
}

/**
 * The JvmName values keep these receiver versions apart from the same-named top-level functions
 * when called from Java.
 */
@JvmName("showBottomDialogOnContext")
fun Context.showBottomDialog(layoutRes: Int): BottomSheetDialog = showBottomDialog(this, layoutRes)

@JvmName("showMyDialogOnContext")
fun Context.showMyDialog(layoutRes: Int): Dialog = showMyDialog(this, layoutRes)

@JvmName("showMyDialogWithBlockOnContext")
fun Context.showMyDialog(layoutRes: Int, block: (Dialog) -> Unit): Dialog = showMyDialog(this, layoutRes, block)

fun Context.checkLogin(onNext: () -> Unit) = checkLogin(this, onNext)

@JvmName("showPopupWindowOnContext")
fun Context.showPopupWindow(layoutRes: Int): PopupWindow = showPopupWindow(this, layoutRes)

@JvmName("showAlertDialogOnContext")
fun Context.showAlertDialog(layout: View): AlertDialog = showAlertDialog(this, layout)

/**
 * 防重点击事件
 */

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.singleClick(
    onClick: (view: View, position: Int) -> Unit) {
    // Each listener holds its own lastClickTime, so different adapters do not throttle each other.
    var lastClickTime = 0L
    setOnItemClickListener { _, view, position ->
        //两次点击按钮之间的点击间隔不能少于300毫秒
        if (System.currentTimeMillis() - lastClickTime < 300) return@setOnItemClickListener
        // Ignored taps do not reset the timer, so the window is measured from the last accepted
        // tap.
        lastClickTime = System.currentTimeMillis()
        onClick.invoke(view, position)
    }
}

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.singleChildViewClick(
    onClick: (view: View, position: Int) -> Unit) {
    var lastClickTime = 0L
    setOnItemChildClickListener { _, view, position ->
        //两次点击按钮之间的点击间隔不能少于300毫秒
        if (System.currentTimeMillis() - lastClickTime < 300) return@setOnItemChildClickListener
        lastClickTime = System.currentTimeMillis()
        onClick.invoke(view, position)
    }
}

fun View.singleClick(requiredLogin: Boolean = false, onClick: (view: View) -> Unit) {
    var lastClickTime = 0L
    this.setOnClickListener {
        /**
         * 判断是否需要先登陆
         */
        if (requiredLogin && !checkLogin()){
            val applicationContext = AppApplication.appContext.applicationContext
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context, not on an activity.
            applicationContext.startActivity(Intent(applicationContext, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return@setOnClickListener
        }
        //两次点击按钮之间的点击间隔不能少于300毫秒
        if (System.currentTimeMillis() - lastClickTime < 300) return@setOnClickListener
        lastClickTime = System.currentTimeMillis()
        onClick.invoke(it)
    }
}
