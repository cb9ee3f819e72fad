package com.zenlato.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import backend.Accounts
import backend.Backend
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.tools.DoubleUtils
import com.tencent.imsdk.v2.V2TIMManager
import com.zenlato.app.base.AppManage
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.login.ResponseLoginResult
import com.zenlato.app.base.room.RoomClient
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.module.media.UploadVideoHelper
import com.zenlato.app.module.media.room.MLVBLiveRoom
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Base of the app's tests: Robolectric creates AppApplication from the manifest for each test,
 * and the backend stand-in answers on this machine with a store fresh from its seed.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        Backend.start()
    }

    /** The app's singletons outlive Robolectric's per-test application: let the next test build its own. */
    @After
    fun releaseSingletons() {
        // the test's screens end with it, so answers that come late reach none of the next test's
        @Suppress("UNCHECKED_CAST")
        (AppManage::class.java.getDeclaredField("activityStack").apply { isAccessible = true }.get(null) as List<Activity>)
            .toList().filter { !it.isDestroyed }.forEach { ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, it, "performDestroy") }
        // The database is closed first, and then the static holding it is cleared, so the next
        // test's application does not get this closed one.
        RoomClient.getRoomDatabase(org.robolectric.RuntimeEnvironment.getApplication()).close()
        clearStatic(RoomClient::class.java, "database")
        // The live room instance is dropped in the same way, so the next test builds its own.
        clearStatic(MLVBLiveRoom::class.java, "instance")
    }

    /**
     * The app keeps LiveData in objects (UserInfoLiveData, UploadVideoHelper): each test gets them new, without the
     * last test's value, nor a value it posted too late for its looper (which would hold back every later post);
     * and the app's event bus comes without the last test's sticky events (a feed's "user_id" would open a user's page).
     */
    @Before
    fun freshLiveData() {
        // NOT_SET is LiveData's private "no value" marker. With mData and mPendingData set to it
        // and mVersion at -1, each LiveData is as if new.
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        // A LiveData held in an object left out of this list keeps the last test's value.
        for (data in listOf(UserInfoLiveData.followLiveData, UserInfoLiveData.usernameLiveData, UserInfoLiveData.orderNumberLiveData,
                UserInfoLiveData.userAvatarLiveData, UploadVideoHelper.uploadLiveData)) {
            for ((name, value) in listOf("mData" to notSet, "mPendingData" to notSet, "mVersion" to -1)) {
                LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }.set(data, value)
            }
        }
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }.get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
        // the gallery library keeps its last caller and last tap in statics: a tap within 800 ms of the last test's would open nothing
        PictureSelectionConfig.listener = null
        // Zero puts the last tap far in the past, so the first tap of a test counts.
        ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)
    }

    private fun clearStatic(owner: Class<*>, field: String) {
        // Only a static field can be cleared here; set(null, …) needs one.
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }

    /** Logs [userId] in as the app does after a login: the server's answer, stored by AppTools.saveLoginResult. */
    protected fun loginAs(userId: Long): ResponseLoginResult {
        // The login is round-tripped through JSON with Backend.gson, so the app gets the result
        // parsed as a server reply would be.
        val result = Backend.gson.fromJson(Backend.gson.toJson(Accounts.loginResult(Accounts.user(userId))), ResponseLoginResult::class.java)
        // saveLoginResult is suspend. runBlocking makes the login stored before the test goes on.
        kotlinx.coroutines.runBlocking { AppTools.saveLoginResult(result) }
        return result
    }

    /** Runs [block] on a worker thread, as the app reaches its database from Dispatchers.IO. */
    protected fun <T> onIo(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let { pool ->
        try { pool.submit(block).get() } finally { pool.shutdown() }
    }

    /** Runs the main looper until [done] holds, while requests run on their own threads. */
    protected fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The timeout counts wall-clock time, not looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // advances the clock too, so animations and delayed posts move on
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            // done is checked after every looper run. waitFor { true } therefore just runs the
            // looper once, for 50 ms.
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            // The sleep gives request threads time to answer.
            Thread.sleep(20)
        }
    }
}

/** Every view under this one (itself included). */
fun View.allViews(): List<View> =
    if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).allViews() } else listOf(this)

/** Lays the view out on a phone-sized screen, so lists bind their items. */
fun View.laidOut(): View = apply {
    // The width is exactly 1080 px and the height at most 1920 px.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
}

/** The text of the last toast (the app's ToastUtils shows a view of its own). */
fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.let { toast ->
    toast.view?.let { v -> v.allViews().filterIsInstance<android.widget.TextView>().firstOrNull { it.text.isNotEmpty() }?.text?.toString() }
        ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
}

/** Sends through IM as [account] does from its own device: logged in as it for [send], then back to the user before. */
fun imAs(account: String, send: V2TIMManager.() -> Unit) {
    val im = V2TIMManager.getInstance()
    val user = im.loginUser
    // The signature is built from the account name, and the same rule is used to log the earlier
    // user back in.
    im.login(account, "sig_$account", null)
    im.send()
    im.login(user, "sig_$user", null)
}

/** The texts of the shown TextViews. */
fun View.texts(): List<String> = allViews().filterIsInstance<android.widget.TextView>().filter { it.isShown }.map { it.text.toString() }

/** Lays the list out tall enough to hold every row. */
fun androidx.recyclerview.widget.RecyclerView.layOut(): androidx.recyclerview.widget.RecyclerView = apply {
    // At most 20000 px high, so far more rows than fit on a screen get bound and can be found by
    // position.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
}

/** The row at adapter [position], laid out. */
fun androidx.recyclerview.widget.RecyclerView.row(position: Int): View =
    layOut().findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("no row at $position")

/** How many rows of data the list's adapter holds (a BRVAH list without its header, footer, empty or load-more views). */
val androidx.recyclerview.widget.RecyclerView.rows: Int
    get() = (adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: adapter?.itemCount ?: 0
