/*
 * Ends a signed-in session and stores or refreshes the login data held in the app's shared
 * key-value store (`AppApplication.sp`). `logout` runs `releaseOthers` on a fresh IO coroutine,
 * which shuts down the chat kit and live room, wipes the Room database and the store (all but a
 * kept set of keys), and only then runs the caller's block on the main thread. `saveLoginResult`
 * writes the token, user, WeChat and list data after a login. `updateToken` rewrites the same six
 * token keys after a refresh, and `clearToken` removes them. The object also reads the device's
 * IPv4 address and the app's version code and name.
 */
package com.zenlato.app.base.utils

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.bean.login.RefreshTokenResult
import com.zenlato.app.base.bean.login.ResponseLoginResult
import com.zenlato.app.base.ext.expireByDay
import com.zenlato.app.base.ext.expireByHour
import com.zenlato.app.base.room.RoomClient
import com.tencent.qcloud.tim.uikit.TUIKit
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppTools {

    /**
     * Steps run in order on the caller's dispatcher, and `function` runs on Main only after every
     * step has returned, so a throw in any step skips it.
     */
    suspend fun releaseOthers(function: suspend () -> Unit) {

        TUIKit.unInit()
        TUIKit.logout(null)
        AppApplication.mLVBLiveRoom.logout()
        // Every table is emptied, so cached favorites and follows from the last session are gone
        // before the next login refills them.
        RoomClient.getRoomDatabase(AppApplication.appContext).clearAllTables()

        AppApplication.sp?.let { mmkv ->
            val names = mmkv.allKeys()?.let { keys ->
                keys.filterNot {
                    // These keys survive logout, so device-level flags, the push ID, location,
                    // agreement links and CDN hosts stay in place; any other key, including all
                    // the login keys, is removed.
                    it == "show_privacy"
                            || it == "show_splash"
                            || it == "xg_push_id"
                            || it == "location"
                            || it == "user_agreement_url"
                            || it == "live_agreement_url"
                            || it == "privacy_agreement_url"
                            || it == "shop_agreement_url"
                            || it == "charge_agreement_url"
                            || it == "withdraw_agreement_url"
                            || it == "cdn_cache_host"
                            || it == "cdn_img_host"
                            || it == "cdn_vod_host"
                            || it == "cdn_live_host"
                }.toTypedArray()
            }
            mmkv.removeValuesForKeys(names)
        }

        // The block is switched to Main so it can touch UI, since `logout` launches this on IO.
        withContext(Dispatchers.Main) {
            function()
        }
    }


    /**
     * 利用InputMethodManager隐藏软件盘
     *
     * @param v 拥有WindowToken的View，为null时不处理
     */
    fun hideSoftInput(v: View?) {
        // Returns quietly on null input; the flags value 0 in the next step asks for no special
        // hide behaviour.
        if (null == v || null == v.context) return
        val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    fun logout(block: suspend () -> Unit) {
        // A new scope is made for each call and is not tied to any lifecycle, and the empty
        // handler swallows every failure, so a failed release ends silently without running
        // `block`.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
            releaseOthers(block)
        }
    }

    /**
     * Walks every network interface and returns the first non-loopback IPv4 address it finds, in
     * enumeration order; it returns an empty string when there is none or when the lookup throws.
     */
    val ipV4: String
        get() {
            try {
                val nis = NetworkInterface.getNetworkInterfaces()
                while (nis.hasMoreElements()) {
                    val ni = nis.nextElement()
                    val ias = ni.inetAddresses
                    while (ias.hasMoreElements()) {
                        val ia = ias.nextElement()
                        if (ia is Inet4Address && !ia.isLoopbackAddress) {
                            return ia.hostAddress
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

    /**
     * 获取版本号
     */
    val appVersionCode: String
        get() {
            val context = AppApplication.context.applicationContext
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 the long version code is used, which also carries the major part; older
            // devices read the int field.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString()
        }

    /**
     * 获取当前版本名字
     */
    val appVersionName: String
        get() {
            val pm = AppApplication.appContext.packageManager
            val info = pm.getPackageInfo(AppApplication.appContext.packageName, 0)
            return info.versionName
        }

    /**
     * Writes run on IO; `sync()` at the end flushes them once, after every write in this block.
     */
    suspend fun saveLoginResult(result: ResponseLoginResult) {

        withContext(Dispatchers.IO) {
            AppApplication.sp?.run {
                // The flag is set even when `token` or `user` is null.
                encode("login", true)

                // Each nullable field below is skipped when absent, which leaves any value already
                // under that key untouched.
                result.token?.let {
                    encode("access_token", it.access)
                    encode("refresh_token", it.refresh)
                    encode(
                        "access_expire",
                        it.accessExpireHour.expireByHour()
                    )
                    encode(
                        "refresh_expire",
                        it.refreshExpireDay.expireByDay()
                    )
                    encode(
                        "im_expire_day",
                        it.imExpireDay.expireByDay()
                    )
                    encode("im_sign", it.imSign)
                }

                result.user?.let {
                    encode("fan_count", it.fansCount)
                    encode("follow_count", it.followCount)
                    encode("gender", it.gender)
                    it.img?.let { i -> encode("avatar", i) }
                    encode("user_id", it.id)
                    encode("nickname", it.nickname)
                    encode("openId", it.openId)
                    encode("like_count", it.likeCount)
                    encode("mobile", it.mobile)
                    it.roomId?.let { r -> encode("room", r) }
                    encode("im_id", it.imId)
                    it.shopId?.let { s -> encode("shop", s) }
                    // `vx_id` and `wx_nickname` may be written twice; the `wechat` block runs
                    // afterwards and overwrites them when present.
                    it.wechatBindId?.let { w -> encode("vx_id", w.toString()) }
                    encode("wx_nickname", it.wechatName)
                }

                result.wechat?.let {
                    encode("vx_id", it.wechatBindId.toString())
                    encode("wx_nickname", it.wechatName)
                }

                // The favorite and follow inserts each sit in their own try, so a failure in one
                // still lets the other and `sync()` run.
                try {
                    result.extra?.favoriteVodIds?.let { array ->
                        AppApplication.roomClient.videoDao.insertVideoId(array.map { id -> VideoId(id) }.toMutableList())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    result.extra?.followUserIds?.let {
                        UserInfoLiveData.insert(it.map { id -> FollowUserId(id) })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                sync()
            }
        }
    }

    /**
     * Uses the same six keys and the same expiry conversions as the token part of
     * `saveLoginResult`, and `commit()` writes them in one go.
     */
    fun updateToken(data: RefreshTokenResult) {
        AppApplication.sp?.run {
            putString("access_token", data.access)
            putString("refresh_token", data.refresh)
            putLong("access_expire", data.accessExpireHour.expireByHour())
            putLong("refresh_expire", data.refreshExpireDay.expireByDay())
            putLong("im_expire_day", data.imExpireDay.expireByDay())
            putString("im_sign", data.imSign)
            commit()
        }
    }

    /**
     * Only the six token keys are removed; the `login` flag and the user fields stay until
     * `releaseOthers` runs.
     */
    fun clearToken() {
        AppApplication.sp?.run {
            remove("access_token")
            remove("refresh_token")
            remove("access_expire")
            remove("refresh_expire")
            remove("im_expire_day")
            remove("im_sign")
            commit()
        }
    }

}
