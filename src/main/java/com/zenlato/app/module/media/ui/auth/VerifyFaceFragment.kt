/*
 * Runs a face check before a live room is created. onCreate copies the order, sign, nonce, user
 * and face ids from the VerifyNameResult argument into fields. A click on the verify button checks
 * the camera, phone-state and storage permissions. Once none are missing, verifyFace packs those
 * fields into the SDK's InputData and a config Bundle and signs in to the SDK, which then runs the
 * check. A successful result leads to createRoom, which goes through the host VerifyActivity's
 * view model and then asks that activity to create the room.
 */
package com.zenlato.app.module.media.ui.auth

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.zenlato.app.base.bean.VerifyNameResult
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.utils.AgreementUtils
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VerifyFaceFragment : AbstractFragment() {

    /**
     * Sent to the SDK config and checked after every result: with any value other than "idCard",
     * userId is replaced after each attempt.
     */
    @JvmField
    var compareType = "idCard"
    @JvmField
    var userId = ""
    @JvmField
    var nonce = ""
    @JvmField
    var keyLicence =
        "YOUR_KEY_LICENCE"
    @JvmField
    var sign = ""
    @JvmField
    var order = ""
    @JvmField
    var faceId = ""

    @JvmField
    var appId = "YOUR_APP_ID"

    /**
     * Checked in this order on every click; denyPermissionList keeps the same relative order.
     */
    @JvmField
    val requestPermissionList = mutableListOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Rebuilt on each click, trimmed by onRequestPermissionsResult and cleared in onDestroyView.
     */
    @JvmField
    val denyPermissionList = mutableListOf<String>()

    lateinit var verifyFace: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments or if "verify_name" is absent or not a
        // VerifyNameResult, so the fragment should be built through newInstance with that key set.
        val verifyNameResult =
            requireArguments().get("verify_name") as VerifyNameResult
        Logger.d("verifyNameResult: $verifyNameResult")
        order = verifyNameResult.orderNo
        sign = verifyNameResult.sign
        nonce = verifyNameResult.nonceStr
        userId = verifyNameResult.txUserId
        faceId = verifyNameResult.faceId
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_verify_face, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        verifyFace = view.findViewById(R.id.verifyFace)
        verifyFace.singleClick {
            // Cleared first so that permissions found on an earlier click are not listed twice.
            denyPermissionList.clear()
            requestPermissionList.forEach {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    denyPermissionList.add(it)
                }
            }
            // Empty means all three permissions are already granted, so verification starts at
            // once.
            if (denyPermissionList.isEmpty()) {
                verifyFace()
            } else {
                // Asks only for the missing permissions, with request code 0.
                ActivityCompat.requestPermissions(requireActivity(), denyPermissionList.toTypedArray(), 0)
            }
        }
        val tvUSerAgreement = view.findViewById<TextView>(R.id.tvUSerAgreement)
        // Puts a gray prefix before an agreement title drawn in the theme color; a click opens
        // that agreement in WebActivity using AgreementUtils.liveUrl.
        tvUSerAgreement.text = KtTools.setColorfulText(
            "开通即同意",
            "《主播入驻协议》",
            Color.parseColor("#999999"),
            ContextCompat.getColor(requireContext(), R.color.theme_color)
        )
        tvUSerAgreement.singleClick {
            startActivity(
                Intent(requireContext(), WebActivity::class.java).putExtra(
                    "title",
                    "主播入驻协议"
                )
                    .putExtra("url", AgreementUtils.liveUrl)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        denyPermissionList.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Removes one entry from the head of the denied list for each granted result, whatever the
        // permission was. For example, with [CAMERA, READ_PHONE_STATE] denied and results
        // [GRANTED, DENIED], one entry is left and verification does not start. With both granted,
        // the list empties and verifyFace runs.
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_GRANTED) {
                denyPermissionList.removeAt(0)
            }
        }
        if (denyPermissionList.isEmpty()) {
            verifyFace()
        }
    }

    fun verifyFace() {
        // The positional arguments are the values copied in onCreate plus appId, a fixed version
        // string, ACT mode and keyLicence. Their order must match the SDK constructor.
        val inputData = WbCloudFaceVerifySdk.InputData(
            faceId,
            order,
            appId,
            "1.0.0",
            nonce,
            userId,
            sign,
            FaceVerifyStatus.Mode.ACT,
            keyLicence
        )

        val bestConfig = Bundle()
        // The SDK reads every option from this Bundle under fixed keys; the inline comments name
        // each one.
        bestConfig.putSerializable("inputData", inputData)

        /*是否显示成功页面*/bestConfig.putBoolean("showSuccessPage", true)
        /*是否显示失败页面*/bestConfig.putBoolean("showFailPage", true)
        /*配色方案*/bestConfig.putString("colorMode", "#ffffff")
        /*是否录制视频*/bestConfig.putBoolean("videoUpload", true)
        /*是否开启闭眼检查*/bestConfig.putBoolean(
            "enableCloseEyes",
            true
        );
        /*是否用声音提示点*/bestConfig.putBoolean("playVoice", true)
        /*设置用户对比的照片的类型*/bestConfig.putString(
            "compareType",
            compareType
        )
        /*设置是否开启调试日志*/bestConfig.putBoolean("isEnableLog", true)
        /*录制视频上传等待提示语*/bestConfig.putString(
            "customerTipsInUpload",
            "已提交审核，请等待结果"
        )
        WbCloudFaceVerifySdk.getInstance()
            .initSdk(requireContext(), bestConfig, object : WbCloudFaceVeirfyLoginListner {
                //登录成功后的回调
                override fun onLoginSuccess() {
                    Logger.d("人脸核身sdk登录成功")
                    // Toasts are launched on Main in the fragment's lifecycleScope, so none is
                    // shown once that scope is cancelled.
                    lifecycleScope.launch(Dispatchers.Main) {
                        showToast("人脸核身sdk登录成功")
                    }
                    // 拉起sdk
                    WbCloudFaceVerifySdk.getInstance()
                        .startWbFaceVeirifySdk(requireContext()) { result: WbFaceVerifyResult? ->
                            if (result != null) {
                                // There are four outcomes. Success calls createRoom. A failure
                                // with an error shows its reason, and also logs liveRate and
                                // similarity when the error domain is the compare server. A
                                // failure with no error shows a generic toast. A null result shows
                                // its own toast.
                                if (result.isSuccess) {
                                    createRoom()
                                } else {
                                    val error = result.error
                                    if (error != null) {
                                        if (error.domain == "WBFaceErrorDomainCompareServer") {
                                            Logger.d("对比失败，liveRate=" + result.liveRate + "; similarity=" + result.similarity)
                                        }
                                        lifecycleScope.launch(Dispatchers.Main) {
                                            showToast(error.reason)
                                        }
                                    } else {
                                        Logger.d("sdk返回error为空！")
                                        lifecycleScope.launch(Dispatchers.Main) {
                                            showToast("未知错误")
                                        }
                                    }
                                }
                            } else {
                                Logger.d("sdk返回结果为空")
                                lifecycleScope.launch(Dispatchers.Main) {
                                    showToast("sdk返回结果为空")
                                }
                            }
                            //刷新userId
                            if (compareType != "idCard") {
                                Logger.d("更新userId")
                                // The new id is a fixed prefix plus the current milliseconds, for
                                // example WbFaceVerifyREF1700000000000, and it is used by the next
                                // verifyFace call.
                                userId = "WbFaceVerifyREF" + System.currentTimeMillis()
                            }
                        }
                }

                //登录失败后的回调
                override fun onLoginFailed(error: WbFaceError?) {
                    // Login failure stops the flow here; the reason, or the string form of null if
                    // it is absent, is shown as a toast.
                    Logger.d("人脸核身登录失败：${error?.toString()}")
                    lifecycleScope.launch(Dispatchers.Main) {
                        showToast(error?.reason.toString())
                    }
                }

            })

    }

    fun createRoom() {
        // The first block reads the Long "verify_id" argument and calls verifyFaceAsync on the
        // host activity's liveViewModel. The second block passes the result's roomId to
        // createLiveRoom. Both casts require the host activity to be VerifyActivity.
        launchWithNonResult1({
            val verifyId =
                requireArguments().get("verify_id") as Long
            (requireActivity() as VerifyActivity).liveViewModel.verifyFaceAsync(
                verifyId
            )
        }, {
            (requireActivity() as VerifyActivity).createLiveRoom(it.roomId)
        }, {
        }, true)
    }

    companion object {
        /**
         * The bundle must carry "verify_name" as a VerifyNameResult for onCreate and "verify_id"
         * as a Long for createRoom.
         */
        fun newInstance(bundle: Bundle) = VerifyFaceFragment().also {
            it.arguments = bundle
        }
    }
}
