/*
 * Launch screen that routes a notification tap straight to a chat or message list, and otherwise
 * prepares the app before opening MainActivity. onCreate starts three readiness tasks: a signature
 * check, a base info request and an IM login. Each calls countDown on a shared CountDownLatch of
 * three. The MMKV flags show_privacy and show_splash then choose between the privacy dialog, the
 * animated splash image with a three page guide, or calling enterApp at once. enterApp waits on
 * the latch off the main thread and only then starts MainActivity.
 */
package com.zenlato.app.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.AppManage
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.adapter.RealPagerAdapterImp
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.utils.SignCheck
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.base.widget.CustomLineIndicator
import com.zenlato.app.base.widget.LoadingDialog
import com.zenlato.app.module.chat.chat.ChatActivity
import com.zenlato.app.module.media.utils.AgreementUtils
import com.zenlato.app.module.message.ui.IMMessageListActivity
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import java.util.concurrent.CountDownLatch
import kotlin.system.exitProcess
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.json.JSONObject

class SplashActivity : AbstractActivity() {

    // Released by the sign check, the base info request and the IM login
    private val loadCounter = CountDownLatch(3)
    /**
     * Resolved lazily, so the lookup happens on first use in showSplashPager, after the base class
     * has set the layout.
     */
    private val ivSplash: ImageView by lazy { findViewById(R.id.ivSplash) }
    /**
     * The SplashAdapter and the indicator navigator both index this list, and
     * SplashAdapter.getCount returns a fixed 3, so it must keep exactly three entries.
     */
    private val guidePictureList = listOf(R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3)
    private val commonViewModel: CommonViewModel by viewModels()
    private lateinit var customLineIndicator: CustomLineIndicator
    private lateinit var magicIndicator: MagicIndicator
    private lateinit var btnEnterApp: Button
    private lateinit var splashViewPager: ViewPager
    private var mUserPrivacyDialog: Dialog? = null
    private var mSplashAnima: ViewPropertyAnimator? = null
    private var loadingDialog: LoadingDialog? = null
    private var rationalDialog: AlertDialog? = null

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    private fun parseIntent(): Boolean {
        // Expects the "ext" extra to be a JSON string carrying conversationType and fromId; a
        // missing extra or missing key returns false so normal startup continues.
        val ext = intent.extras?.getString("ext") ?: return false
        val jsonObject = JSONObject(ext)
        if (!jsonObject.has("conversationType")) return false
        val conversationType = jsonObject.getInt("conversationType")
        if (!jsonObject.has("fromId")) return false
        val fromId = jsonObject.getString("fromId")
        // Type 201 opens a single chat with fromId as the chat id and the stored im_id, marked as
        // coming from a notification.
        if (conversationType == 201) {
            val chatInfo = ChatInfo()
            chatInfo.chatName = ""
            chatInfo.id = fromId
            chatInfo.imId = defaultMMKV?.decodeString("im_id")
            chatInfo.type = 2
            startActivity(
                Intent(this, ChatActivity::class.java)
                .putExtra("chat_info", chatInfo)
                .putExtra("from_notification", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
            return true
        }
        // Type 101 opens the message list, with fromId as the message type and an optional
        // data.title passed through as the screen title.
        if (conversationType == 101) {
            val intent = Intent(this, IMMessageListActivity::class.java)
                .putExtra("message_type", fromId)
                .putExtra("from_notification", true)
            if (jsonObject.has("data")) {
                val data = jsonObject.getJSONObject("data")
                if (data.has("title")) {
                    val title = data.getString("title")
                    intent.putExtra("title", title)
                }
            }
            startActivity(intent)
            finish()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before the content view is set, which is why this
        // precedes super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        statusBarView?.visibility = View.GONE
        magicIndicator = findViewById(R.id.magicIndicator)
        btnEnterApp = findViewById(R.id.btnEnterApp)
        customLineIndicator = findViewById(R.id.lineIndicator)
        splashViewPager = findViewById(R.id.splashViewPager)
        // A routed notification has already started its target and finished this activity, so the
        // latch tasks and dialogs are skipped.
        if (parseIntent()) return
        initData()
        val mainKV = defaultMMKV
        // A missing MMKV instance is treated like a first launch, so the privacy dialog is shown.
        val showPrivacyDialog = mainKV == null || mainKV.getBoolean("show_privacy", true)
        if (showPrivacyDialog) {
            showUserPrivacyDialog()
        } else {
            // show_splash stays true until enterApp writes false, so the guide appears on every
            // launch until the user has entered once.
            if (defaultMMKV.getBoolean("show_splash", true)) {
                showSplashPager()
            } else {
                enterApp(null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the end action, so afterAnim cannot build the pager after the activity
        // is gone.
        mSplashAnima?.cancel()
        rationalDialog?.dismiss()
        rationalDialog = null
        loadingDialog?.dismiss()
        loadingDialog = null
        mUserPrivacyDialog?.dismiss()
        mUserPrivacyDialog = null
    }

    private fun initData() {
        // The sign check counts down synchronously or ends the process, while the other two count
        // down later from callbacks.
        checkApkSign()
        downLatchWithBaseApi()
        downLatchWithIM()
    }

    private fun checkApkSign() {
        // If the installed signature does not match the expected fingerprint, the actual
        // certificate is logged and the process exits with status 1, so no latch count is
        // released.
        val sign = SignCheck(this, "B1A977CD65E514E1A2A1E813B17883CABF32D691")
        if (!sign.check()) {
            Logger.d("check apk sign need B1A977CD65E514E1A2A1E813B17883CABF32D691 but ${sign.cer}")
            finish()
            exitProcess(1)
        } else {
            countDown("check apk sign success")
        }
    }

    private fun downLatchWithBaseApi() {
        // Both the second and third callbacks count down, so a failed request still lets enterApp
        // proceed after showing the error message.
        commonViewModel.requestBaseInfo({
        }, {
            countDown("base api success")
        }, {
            // Falls back to a fixed message when the error has none.
            showToast(it.message ?: "出错了")
            countDown("base api failure")
        }, {
        })
    }

    private fun countDown(msg: String) {
        Logger.d("countDown by: $msg")
        loadCounter.countDown()
    }

    private fun downLatchWithIM() {
        // When there is no app login, or IM is already logged in, no login callback will come, so
        // the count is released immediately.
        if (!checkLogin() || V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            countDown("IM cannot to login")
            return
        }
        // The count is released when the loginIM callback runs.
        AppApplication.appContext.loginIM({
            countDown("IM complete")
        })
    }

    private fun showUserPrivacyDialog() {
        mUserPrivacyDialog = showMyDialog(this, R.layout.dialog_user_privacy) { dialog ->
            val tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)
            tvConfirm?.singleClick {
                // Persisting false means later launches skip this dialog. Confirming always
                // continues to the splash pager, whatever show_splash holds.
                defaultMMKV?.encode("show_privacy", false)
                dialog.dismiss()
                showSplashPager()
            }
            val tvDeny = dialog.findViewById<TextView>(R.id.tvDeny)
            // Denying dismisses the dialog and closes every tracked activity as well as this one.
            tvDeny?.singleClick {
                dialog.dismiss()
                AppManage.removeAllActivity()
                finish()
            }
            val tv = dialog.findViewById<TextView>(R.id.tvClickPrivacy)
            val color = ContextCompat.getColor(this, R.color.theme_color)
            val str = "3、你可阅读《用户注册协议》《隐私政策》了解详细信息，如你「同意」，可 点击同意开始接受我们的服务。"
            val textContent = SpannableStringBuilder(str)
            // The span covers the first 《 through the first 》. The +1 is there because a span's
            // end index is exclusive, so the closing bracket is included.
            var indexBegin = str.indexOf("《")
            var indexEnd = str.indexOf("》") + 1
            textContent.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@SplashActivity, WebActivity::class.java)
                            .putExtra("title", "用户注册协议")
                            .putExtra("url", AgreementUtils.userUrl)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Links are drawn in the theme color on a white background, without the
                    // default underline.
                    ds.isUnderlineText = false
                    ds.color = color
                    ds.bgColor = Color.parseColor("#FFFFFFFF")
                }
            }, indexBegin, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // lastIndexOf picks the second bracketed title. This relies on the text holding
            // exactly two 《》 pairs.
            indexBegin = str.lastIndexOf("《")
            indexEnd = str.lastIndexOf("》") + 1
            textContent.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@SplashActivity, WebActivity::class.java)
                            .putExtra("title", "隐私政策")
                            .putExtra("url", AgreementUtils.privacyUrl)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = color
                    ds.bgColor = Color.parseColor("#FFFFFFFF")
                }
            }, indexBegin, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv.movementMethod = LinkMovementMethod.getInstance()
            tv.text = textContent
        }
        mUserPrivacyDialog?.apply {
            // The dialog is not cancelable, so Back cannot dismiss it without a choice.
            setCancelable(false)
            show()
        }
    }

    private fun showSplashPager() {
        ivSplash.visibility = View.VISIBLE
        // No property is animated, so the animator only acts as a 1500 ms delay before afterAnim
        // runs.
        mSplashAnima = ivSplash.animate().apply {
            duration = 1500
            withEndAction { afterAnim() }
            start()
        }
    }

    private fun afterAnim() {
        // The splash image is hidden and the guide pager takes its place.
        ivSplash.visibility = View.GONE
        val adapter = SplashAdapter()
        splashViewPager.adapter = adapter
        splashViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Position 2 is the last of the three pages. There the indicators are hidden and
                // the enter button is shown; swiping back reverses this.
                if (position >= 2) {
                    customLineIndicator.visibility = View.GONE
                    btnEnterApp.visibility = View.VISIBLE
                    magicIndicator.visibility = View.GONE
                } else {
                    customLineIndicator.visibility = View.VISIBLE
                    btnEnterApp.visibility = View.GONE
                    magicIndicator.visibility = View.VISIBLE
                }
            }
        })
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return guidePictureList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return SimplePagerTitleView(context).apply {
                    // Titles are empty, so only the line indicator is visible in the navigator.
                    text = null
                    normalColor = Color.parseColor("#9e9e9e")
                    selectedColor = Color.parseColor("#00c853")
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // MODE_EXACTLY draws the fixed lineWidth, giving a bar 10dp wide and 6dp high
                    // with 3dp rounded corners.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = KtTools.dp2px(this@SplashActivity, 6f).toFloat()
                    lineWidth = KtTools.dp2px(this@SplashActivity, 10f).toFloat()
                    roundRadius = KtTools.dp2px(this@SplashActivity, 3f).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(ContextCompat.getColor(this@SplashActivity, R.color.theme_color))
                }
            }
        }
        // Adjust mode spreads the three title slots evenly across the navigator width.
        commonNavigator.setAdjustMode(true)
        magicIndicator.navigator = commonNavigator
        // The binding keeps the indicator in step with the pager's scroll and page selection.
        ViewPagerHelper.bind(magicIndicator, splashViewPager)
    }

    inner class SplashAdapter : RealPagerAdapterImp() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page object is the ImageView returned by instantiateItem, so an identity check
            // matches a view to its page.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): ImageView {
            val imageView = ImageView(this@SplashActivity)
            imageView.setImageResource(guidePictureList[position])
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The safe cast means a non-View object is passed to removeView as null.
            container.removeView(`object` as? View)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }

        /**
         * This fixed count has to match the three entries in guidePictureList.
         */
        override fun getCount(): Int {
            return 3
        }
    }

    override fun getLayout(): Int = R.layout.activity_splash

    fun enterApp(view: View?) {
        // The flag is cleared before the wait, so the next launch goes straight to enterApp even
        // if this one never reaches MainActivity.
        defaultMMKV?.encode("show_splash", false)
        // Waits on a worker thread until all three countDown calls have happened, then opens the
        // main screen on the main thread. The sign check counts down synchronously in onCreate,
        // but the base info and IM counts only arrive through callbacks, so any path that never
        // calls back leaves this wait open.
        Thread {
            loadCounter.await()
            runOnUiThread {
                // The activity can finish or be destroyed while the worker thread waits, and in
                // that case MainActivity is not started.
                if (!isFinishing && !isDestroyed) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }.start()
    }
}
