/*
 * Formatting and UI helpers: amounts become two-decimal strings, hour or day counts become future
 * epoch milliseconds, relative media paths become full URLs using a host stored in
 * AppApplication.sp under a tag key, and messages appear as centred toasts.
 */
package com.zenlato.app.base.ext

import android.graphics.Color
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.base.AppApplication
import com.prinoza.hhw.android.R

//以元为单位
fun formatPrice(price: Float): String {
    // String.format uses the default locale, so the decimal separator can differ from a dot.
    return String.format("%.2f", price)
}

//以分为单位
fun formatPrice(price: Int) = String.format("¥%.2f", price / 100f)

//以分为单位
fun formatPriceWithoutUnit(price: Int) = String.format("%.2f", price / 100f)

/**
 * JvmName is needed because each extension would otherwise compile to the same JVM signature as
 * the top-level function it calls.
 */
@JvmName("formatPriceOnFloat")
fun Float.formatPrice() = formatPrice(this)

@JvmName("formatPriceOnInt")
fun Int.formatPrice() = formatPrice(this)

@JvmName("formatPriceWithoutUnitOnInt")
fun Int.formatPriceWithoutUnit() = formatPriceWithoutUnit(this)

//以分为单位
fun Long?.toPrice(
    hasUnit: Boolean? = true
): String {
    // A null amount counts as 0, giving ¥0.00 or 0.00; a null hasUnit acts as false.
    return if (hasUnit == true) {
        String.format("¥%.2f", (this ?: 0) / 100f)
    } else {
        String.format("%.2f", (this ?: 0) / 100f)
    }
}

//以分为单位
fun Long?.toDiscountPrice(): String {
    // Example: 500 gives "- ¥5.00"; null or 0 gives the fixed placeholder text.
    return if (this != null && this != 0L) {
        "- " + String.format(
            "¥%.2f",
            (this) / 100f
        )
    } else {
        "无"
    }
}

fun String?.toEmpty(defaultValue: String?): String? {
    return if (this.isNullOrEmpty()) {
        defaultValue ?: ""
    } else {
        this
    }
}

/**
 * Example: 2 gives the current time plus 7,200,000 ms.
 */
fun Long.expireByHour(): Long {
    return System.currentTimeMillis() + this * 60 * 60 * 1000
}

fun Long.expireByDay(): Long {
    return System.currentTimeMillis() + this * 24 * 60 * 60 * 1000
}

fun generateImgPath(imagePath: String?) = fullImgPath(
    "https://",
    "cdn_img_host",
    imagePath
)

fun generateVideoCoverImagePath(imagePath: String?) = fullImgPath(
    "https://",
    "cdn_vod_host",
    imagePath
)

@JvmName("generateImgPathOfString")
fun String?.generateImgPath() = generateImgPath(this)

@JvmName("generateVideoCoverImagePathOfString")
fun String?.generateVideoCoverImagePath() = generateVideoCoverImagePath(this)

fun fullImgPath(
    imgProtocol: String?,
    imgHostTag: String?,
    imgPath: String?,
): String? {
    return if (imgPath.isNullOrBlank()) {
        null
    } else {
        if (imgPath.matches(Regex("^http(s)?://.+"))) {
            imgPath
        } else {
            StringBuilder().apply {
                append(imgProtocol)
                    .append(AppApplication.sp?.decodeString(imgHostTag))
                    .append("/")
                    .append(imgPath)
            }.toString()
        }
    }
}

/**
 * The resource id is resolved to text through the application context, then shown like any
 * message.
 */
fun showToast(resId: Int){
    showToast(AppApplication.context.resources.getString(resId))
}

@JvmName("showToastOfInt")
fun Int.showToast() = showToast(this)

@JvmName("showToastOfString")
fun String.showToast() = showToast(this)

fun showToast(msg: String){
    ToastUtils.make()
        .setGravity(Gravity.CENTER, 0, 0)
        .setBgResource(R.drawable.shape_toast)
        .setTextSize(12)
        .setTextColor(Color.WHITE)
        .show(msg)
}
