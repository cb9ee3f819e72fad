/*
 * A started, unbound service that watches the stored login session from a background coroutine.
 * Each start command cancels any earlier loop and launches a new one, which switches to the IO
 * dispatcher. Every minute the loop reads the login flag and token expiries from the MMKV store.
 * If the refresh token is gone or expired, the loop ends the session and opens
 * LogoutDialogActivity. If only the access token is near expiry, it refreshes the token
 * synchronously, and falls back to a server logout when that fails.
 */
package com.zenlato.app.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.login.RefreshTokenResult
import com.zenlato.app.base.http.RetrofitClient
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.ui.LogoutDialogActivity
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RefreshTokenService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Read once at construction; when null, every pass of the loop skips all checks and only
     * sleeps.
     */
    private val defaultMMKV:MMKV?

    init {
        defaultMMKV = AppApplication.sp
    }


    override fun onCreate() {
        super.onCreate()
        Logger.d("RefreshTokenService启动 成功........")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command replaces the previous loop job, and the handler only prints uncaught
        // exceptions so they do not crash the process.
        if (::loopJob.isInitialized) loopJob.cancel()
        // The scope holds only the exception handler, so launch runs on the default dispatcher
        // with its own Job; that Job is what gets cancelled later.
        loopJob =
            CoroutineScope(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    exception.printStackTrace()
                }

            }).launch {
                loop()
            }
        return super.onStartCommand(intent, flags, startId)
    }

    private lateinit var loopJob: Job
    private var loop = true
    /**
     * 60,000 ms: the pause between passes, and also the margin before access-token expiry at which
     * a refresh is triggered.
     */
    private var internalLoop = 60 * 1000L
    /**
     * 120,000 ms extra pause after the logout dialog is shown, added to internalLoop, so about
     * three minutes pass before the next check.
     */
    private val delayLoop = 2 * 60 * 1000L

    // While logged in, checks the stored tokens periodically: refreshes the access token
    // when it is about to expire, and shows the logout dialog when the session is gone.
    suspend fun loop() {
        withContext(Dispatchers.IO) {
            while (loop) {
                // Checks run only while the "login" flag is true.
                if (defaultMMKV != null && defaultMMKV!!.getBoolean("login",false)) {
                    if (isRefreshTokenExpiredOrNull()) {
                        // With the flag cleared, later passes skip the checks until something sets
                        // it to true again.
                        defaultMMKV!!.putBoolean("login",false).commit()
                        startActivity(Intent(baseContext, LogoutDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        delay(delayLoop)
                    } else if (isAccessTokenExpiredOrNull()) {
                        // A missing token is sent as an empty string.
                        val refreshToken = defaultMMKV!!.getString("refresh_token", "") ?: ""
                        val refreshTokenResult = synchronizeGetAccessToken(refreshToken)
                        if (refreshTokenResult == null) {
                            // Refresh failed, so the server logout is tried; a thrown exception
                            // becomes null here.
                            val result = try {
                                RetrofitClient.userApi().logoutAsync().await()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            // Local logout and the dialog happen only when the server logout
                            // succeeds; otherwise login stays true and the next pass tries the
                            // refresh again.
                            if (result?.isSuccess() == true) {
                                AppTools.logout {  }
                                startActivity(Intent(baseContext,LogoutDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                delay(delayLoop)
                            }
                        } else {
                            // The session goes on with the new tokens, so polling continues.
                            defaultMMKV!!.putBoolean("login",true).commit()
                            AppTools.updateToken(refreshTokenResult)
                        }
                    }
                }
                delay(internalLoop)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loopJob.cancel("取消登录轮询检测")
    }

    /**
     * Expiries are epoch milliseconds. For example, a token expiring 30,000 ms from now gives
     * 30,000 < 60,000, so it counts as expiring. A missing expiry reads as 0 and always counts as
     * expired.
     */
    fun isAccessTokenExpiredOrNull(): Boolean {
        val accessToken = defaultMMKV?.getString("access_token", "") ?: ""
        val expire = defaultMMKV?.getLong("access_expire", 0) ?: 0L
        var result =  accessToken.isEmpty() || (expire - System.currentTimeMillis()) < internalLoop
        return result
    }

    /**
     * Unlike the access token, no margin applies: the token counts as expired once now >= expire,
     * so a missing expiry of 0 is always expired.
     */
    fun isRefreshTokenExpiredOrNull(): Boolean {
        val refreshToken = defaultMMKV?.getString("refresh_token", "") ?: ""
        val expire = defaultMMKV?.getLong("refresh_expire", 0) ?: 0L
        var result = refreshToken.isEmpty() || (System.currentTimeMillis() - expire >= 0)
        return result
    }

    /**
     * Blocking call on the caller's thread (IO inside the loop). It returns data only when the
     * HTTP status, the body, body.isSuccess() and the data all pass; every other path, exceptions
     * included, logs and returns null.
     */
    fun synchronizeGetAccessToken(refreshToken: String): RefreshTokenResult? {
            try {
                val execute = RetrofitClient.tokenApi().refreshAccessTokenAsync(refreshToken).execute()
                if (execute.isSuccessful) {
                    val body = execute.body()
                    if (body != null) {
                        if (body.isSuccess()) {
                            val data = body.data
                            if (data != null) {
                                return data
                            } else {
                                Logger.d("获取access token 失败：返回数据为null")
                            }
                        } else {
                            Logger.d("获取access token 失败：${body.msg},${body.code}")
                        }
                    } else {
                        Logger.d("获取access token 失败：${execute.errorBody()?.string()}")
                    }
                } else {
                    Logger.d("获取access token 失败：${execute.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        return null
    }
}
