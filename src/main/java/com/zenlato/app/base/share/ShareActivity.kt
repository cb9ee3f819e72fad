/*
 * Shows a share bottom sheet as soon as the activity opens and finishes the activity once the
 * chosen action is done. refId and shareType come from the starting intent. The two WeChat items
 * fetch share data through CommonViewModel and hand it to shareToWX, which downloads a thumbnail,
 * builds a webpage message and sends it through the WeChat SDK. The report item opens
 * WarningActivity, and the last item posts a "no_interest_video" event. The dialog flag
 * shouldCallDismiss decides whether dismissing the sheet also finishes the activity.
 */
package com.zenlato.app.base.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.bean.ShareResult
import com.zenlato.app.base.ext.launchUI
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.live.WarningActivity
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.zenlato.app.base.utils.KtTools
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.net.URL

/** 分享到微信*/
class ShareActivity : AbstractActivity() {
    val commonViewModel: CommonViewModel by viewModels()
    /**
     * Defaults to 0 when the intent lacks "refId"; every dialog action uses it.
     */
    var refId = 0L
    /**
     * Defaults to 0 when missing; it is sent with the share request and decides whether the report
     * row is shown.
     */
    var shareType = 0
    /**
     * Set by showShareDialog and cleared by releaseDialog, so it is non-null only while a sheet
     * exists.
     */
    var mShareDialog: BottomSheetDialog? = null
    override fun getLayout(): Int {
        return R.layout.activity_share
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout?.visibility = View.GONE
        refId = intent.getLongExtra("refId", 0)
        shareType = intent.getIntExtra("shareType", 0)
        showShareDialog(shareType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here still fires the dismiss listener, with whatever value shouldCallDismiss
        // last had.
        releaseDialog()
    }

    /**
     * Click indexes: 0 is WeChat friend, 1 is Moments, 2 is report, 3 is "not interested"; the
     * index is also passed as the WeChat scene.
     */
    fun showShareDialog(shareType: Int) {
        showShareDialog(shareType, {
            if (it == 0) {
                launchWithNonResult({
                    commonViewModel.shareDiscountAsync(refId, shareType)
                }, {
                    shareToWX(it, 0)
                }, {
                    finish()
                }, true)
            }
            if (it == 1) {
                launchWithNonResult({
                    commonViewModel.shareDiscountAsync(refId, shareType)
                }, {
                    shareToWX(it, 1)
                }, {
                    finish()
                }, true)
            }
            // The sheet was released with shouldCallDismiss true before this runs, so the dismiss
            // listener also finishes this activity.
            if (it == 2) startActivity(
                Intent(this, WarningActivity::class.java)
                    .putExtra("refType", 2)
                    .putExtra("refId", refId)
            )
            if (it == 3) launchWithNullResult2({
                commonViewModel.unInterestVideo(refId.toInt())
            }, {
                // The event is only posted in the block that follows a completed unInterestVideo
                // call.
                LiveEventBus.get<Boolean>("no_interest_video").post(true)
            }, {
                finish()
            }, true)
        }) {
            // Called on every dismiss, but only acts as an exit here when shouldClose is true.
            if (it) finish()
        }
    }

    fun showShareDialog(
        shareType: Int,
        onClick: (index: Int) -> Unit,
        onDismiss: (shouldClose: Boolean) -> Unit,
    ) {
        // Starts true, so a back press or outside tap closes the page. The WeChat items set it
        // false so the page stays open while the share runs.
        var shouldCallDismiss = true
        mShareDialog = showBottomDialog(R.layout.popup_share_video)
        mShareDialog?.show()
        mShareDialog?.findViewById<ConstraintLayout>(R.id.mShareLayout)?.apply {
            // Ten dp in pixels, e.g. 30 px at density 3. The first four radii are the x/y pairs of
            // the top-left and top-right corners, so only the top of the sheet is rounded.
            val dp10 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                this.resources.displayMetrics
            )
            // 创建形状，设置圆角半径
            val shape = RoundRectShape(
                floatArrayOf(
                    dp10,
                    dp10,
                    dp10,
                    dp10,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f
                ), null, null
            )
            // 创建 Drawable 对象，并将形状作为背景
            val drawable = ShapeDrawable(shape)
            // 设置 Drawable 对象的颜色
            drawable.paint.color = Color.parseColor("#FFFFFFFF") // 设置背景颜色为白色
            drawable.paint.style = Paint.Style.FILL // 填充样式
            background = drawable
        }


        // 微信
        mShareDialog?.findViewById<ImageView>(R.id.ivWeChat)?.singleClick(true) {
            // The sheet is not released here; the WeChat flow itself calls finish when it ends.
            shouldCallDismiss = false
            onClick(0)
        }

        // 朋友圈
        mShareDialog?.findViewById<ImageView>(R.id.ivPengyouquan)?.singleClick(true) {
            shouldCallDismiss = false
            onClick(1)
        }

        mShareDialog?.findViewById<ImageView>(R.id.closeSharePopup)?.singleClick {
            // With the flag true, the resulting dismiss finishes the activity.
            shouldCallDismiss = true
            releaseDialog()
        }

        // The report row appears only when shareType is 103.
        mShareDialog?.findViewById<ConstraintLayout>(R.id.mReportLayout)?.visibility =
            if (shareType == 103) View.VISIBLE else View.GONE
        mShareDialog?.findViewById<AppCompatImageView>(R.id.ivReport)?.singleClick(true) {
            shouldCallDismiss = true
            releaseDialog()
            onClick(2)
        }

        mShareDialog?.findViewById<AppCompatImageView>(R.id.ivBgxq)?.singleClick(true) {
            shouldCallDismiss = true
            releaseDialog()
            onClick(3)
        }
        // 弹窗消失时回调，告知是否需要关闭页面
        mShareDialog?.setOnDismissListener {
            onDismiss(shouldCallDismiss)
        }
    }

    /**
     * Dismissing before nulling lets the listener run; a second call does nothing because the
     * field is already null.
     */
    fun releaseDialog() {
        mShareDialog?.dismiss()
        mShareDialog = null
    }

    /**
     * 分享
     * @param shareType
     * 分享至微信-0为好友，1为朋友圈
     */
    fun shareToWX(result: ShareResult, shareType: Int) {
        // Makes a request id from the prefix and the current milliseconds, e.g. "webpage" followed
        // by the time; a null prefix gives the time alone.
        fun buildTransaction(type: String?): String {
            return if (type == null) System.currentTimeMillis()
                .toString() else type + System.currentTimeMillis()
        }

        val title= result.title
        val url= result.url
        val imgUrl= result.img
        val shareDescription= result.content
        launchUI({

            // 异步任务获取位图
            val bitmap = withContext(Dispatchers.IO) {
                // Any failure, including a connect timeout after 10000 ms, yields null, and the
                // share is then sent without a thumbnail.
                try {
                    val urls = URL(imgUrl)
                    val openConnection = urls.openConnection()
                    openConnection.connectTimeout = 10000
                    openConnection.connect()
                    BitmapFactory.decodeStream(openConnection.getInputStream()) // 返回位图
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            // The WeChat app id is read from the manifest meta-data "WX_LOGIN_APP_ID".
            val api = WXAPIFactory.createWXAPI(
                this@ShareActivity,
                KtTools.getMetaData(this@ShareActivity, "WX_LOGIN_APP_ID")
            )
            //初始化一个WXWebpageObject对象
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url

            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            val msg = WXMediaMessage(webpage)
            msg.title = title //分享的标题
            msg.description = shareDescription

            // The image is forced to 150 by 150 pixels whatever its aspect ratio, and the scaled
            // copy is recycled after encoding.
            bitmap?.apply {
                //压缩图片大小
                val miniBitmap = Bitmap.createScaledBitmap(this, 150, 150, true)
                msg.thumbData = bmpToByteArray(miniBitmap, true)
            }

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("webpage")
            req.message = msg
            //分享至微信-0为好友，1为朋友圈
            req.scene = shareType
            // RESULT_OK is set only when the SDK accepts the request; the activity finishes either
            // way.
            val isSuccess = api.sendReq(req)
            if (isSuccess) {
                Logger.d("分享微信跳转成功")
                setResult(RESULT_OK)
            }
            finish()

        }, { finish() })
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. Recycling happens after compress
     * because the pixels are no longer needed once encoded.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        // The bytes are copied out before closing, so a failed close cannot lose the result.
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
