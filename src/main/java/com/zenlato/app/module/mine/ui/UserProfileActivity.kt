/*
 * Shows and edits the user's profile (nickname, gender and avatar) and opens the address list,
 * coupon and account screens. Displayed values come from defaultMMKV, and each edit writes back to
 * it. Nickname edits go through a custom result contract to ChangeNicknameActivity. An avatar
 * change runs permission request, then gallery pick, then applyCosAsync for an upload slot,
 * uploadImage on the IO dispatcher and updateUserInfoAsync, and it touches the cache only after
 * all three succeed. Both launchers are registered in onCreate and unregistered in onDestroy;
 * onActivityResult handles PictureConfig.CHOOSE_REQUEST picks with the same upload chain.
 */
package com.zenlato.app.module.mine.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.android.common.lib.ext.openGallery
import com.bumptech.glide.Glide
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.BottomMenu
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.order.ui.activity.AddressListActivity
import com.zenlato.app.module.order.ui.activity.coupon.CouponActivity
import com.prinoza.hhw.android.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.orhanobut.logger.Logger
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserProfileActivity : AbstractActivity() {

    val tvSex by lazy { findViewById<TextView>(R.id.tvSex) }

    val tvNickname by lazy { findViewById<TextView>(R.id.nick_name) }

    val ivAvatar by lazy { findViewById<CircleImageView>(R.id.head_img) }

    val userViewModel by viewModels<UserViewModel>()

    /**
     * Nickname editor launcher; it stays null until onCreate assigns it, and changeNickname does
     * nothing while it is null.
     */
    private var registerForActivityResult: ActivityResultLauncher<String>? = null

    val commonViewModel by viewModels<CommonViewModel>()

    /**
     * Requests the storage and camera permissions; its callback opens the gallery through
     * changeAvatar.
     */
    private var changeAvatarLauncher: ActivityResultLauncher<Array<String>>? = null

    override fun getLayout(): Int = R.layout.activity_user_profile


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = resources.getString(R.string.my_edit_title)
        // The Activity Result API needs launchers registered before the activity is started, which
        // is why both are created here in onCreate.
        registerForActivityResult =
            registerForActivityResult(object : ActivityResultContract<String, String>() {
                override fun createIntent(context: Context, input: String): Intent {
                    // The current nickname goes out under the "nickname" extra, the same key
                    // parseResult reads back.
                    return Intent(context, ChangeNicknameActivity::class.java).putExtra(
                        "nickname",
                        input
                    )
                }

                override fun parseResult(resultCode: Int, intent: Intent?): String {
                    // A cancelled edit or a missing "nickname" extra yields an empty string, which
                    // the callback below ignores.
                    if (resultCode != Activity.RESULT_OK) return ""
                    return intent?.getStringExtra("nickname") ?: ""
                }

            }) { result ->
                if (result.isEmpty()) return@registerForActivityResult
                // Only the local cache and the label are updated here; this screen makes no server
                // call for the nickname.
                defaultMMKV?.encode("nickname", result)
                tvNickname.text = result


            }
        changeAvatarLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Continues unless some permission was denied; for {READ_EXTERNAL_STORAGE: true,
            // CAMERA: false} contains(false) is true, so the gallery is not opened, while a null
            // map compares null != true and proceeds.
            if (it?.values?.contains(false) != true) {
                changeAvatar()
            }
        }
        // The placeholder and error drawables are the same, so an empty or failing cached path
        // shows the default head image.
        Glide.with(this)
            .load(defaultMMKV?.getString("avatar", "").generateImgPath())
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(ivAvatar)
        // Launched once from onCreate, so this runs on the first resume only; later returns from
        // the nickname editor rely on the result callback to refresh the label.
        lifecycleScope.launchWhenResumed {
            // getString already defaults to an empty string, so the fallback text applies only
            // when defaultMMKV itself is null.
            tvNickname.text = defaultMMKV?.getString("nickname", "") ?: "未知"
            val gender = defaultMMKV?.getInt("gender", 0)
            // Stored gender 1 and 2 pick the two icons; any other value, including the default 0,
            // shows no icon and the prompt text instead.
            tvSex.setCompoundDrawablesWithIntrinsicBounds(null, null, when (gender) {
                1 -> ContextCompat.getDrawable(this@UserProfileActivity, R.drawable.nan)
                2 -> ContextCompat.getDrawable(this@UserProfileActivity, R.drawable.nv)
                else -> null
            }, null)
            tvSex.text = if (gender == 1 || gender == 2) {
                null
            } else {
                "点击设置"
            }
        }
        this.findViewById<View>(R.id.manageAddress).singleClick {
            startActivity(
                Intent(
                    this@UserProfileActivity,
                    AddressListActivity::class.java
                ).putExtra("from_user_profile", true)
            )
        }
        this.findViewById<View>(R.id.layoutAvatar).singleClick {
            changeAvatarLauncher?.launch(arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"))
        }
        this.findViewById<View>(R.id.couponLayout).singleClick {
            startActivity(Intent(this@UserProfileActivity, CouponActivity::class.java))

        }
        this.findViewById<View>(R.id.accountLayout).singleClick {
            startActivity(Intent(this@UserProfileActivity, UserAccountActivity::class.java))

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        changeAvatarLauncher?.unregister()
        registerForActivityResult?.unregister()
    }


    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            if (data != null) {
                val pathList = PictureSelector.obtainMultipleResult(data)
                if (pathList.isNotEmpty()) {
                    // Only the first picked item is used, and a null realPath skips the whole
                    // upload.
                    pathList[0].realPath?.let {
                        Glide.with(this)
                            .load(it)
                            .placeholder(R.drawable.touxiang)
                            .error(R.drawable.touxiang)
                            .into(ivAvatar)

                        // The preview above is shown before uploading, so a failed upload leaves
                        // the new image visible while the cache keeps the old path; applyCosAsync
                        // gets the extension, e.g. "/sdcard/p/a.jpg" gives "jpg", and a path
                        // without a dot passes the whole string.
                        launchWithNonResult1(block = {
                            commonViewModel.applyCosAsync(1, listOf(it.substringAfterLast(".")))
                        }, onSuccess = { list ->
                            Logger.d(list[0])
                            val response = withContext(Dispatchers.IO) {
                                // The file goes to the presigned URL on the IO dispatcher; the
                                // server path list[0].path is what gets saved to the user record.
                                commonViewModel.uploadImage(list[0].presignedUploadUrl, it)
                            }
                            if (!response.isSuccessful) {
                                "头像设置失败".showToast()
                            } else {
                                val updateResult =
                                    userViewModel.updateUserInfoAsync("img", list[0].path)
                                if (updateResult.isSuccess()) {
                                    "头像设置成功".showToast()
                                    // Besides the cache, the new path is posted to
                                    // UserInfoLiveData.userAvatar for its observers.
                                    defaultMMKV?.putString("avatar", list[0].path)
                                    UserInfoLiveData.userAvatar.postValue(list[0].path)
                                } else {
                                    "头像设置失败".showToast()
                                }
                            }

                        }, onError = {}, isShowLoading = true)

                    }
                }
            }
        }
    }

    /**
     * Menu position 0 is stored as gender 1 and position 1 as gender 2, matching the mapping used
     * in onCreate.
     */
    fun selectSex(view: View) {
        val popupMenu = BottomMenu(this)
        val res = listOf(R.drawable.nan, R.drawable.nv)
        popupMenu.showMenu(listOf("男", "女"), res) { position ->
            tvSex.text = ""
            // The icon is changed before the server call, and the empty onError leaves it changed
            // if the update fails.
            val drawables = ContextCompat.getDrawable(this, res[position])
            tvSex.setCompoundDrawablesWithIntrinsicBounds(null, null, drawables, null)
            launchWithNullResult2(block = {
                userViewModel.updateUserInfoAsync("gender", position + 1)
            }, onSuccess = {
                defaultMMKV?.putInt("gender", position + 1)?.commit()
            }, onError = {
            }, isShowLoading = true
            )
        }
    }

    fun changeNickname(view: View) {
        // Null label text becomes an empty string, so the contract always receives a non-null
        // input.
        val nickname = tvNickname.text?.toString()?.trim() ?: ""
        registerForActivityResult?.launch(nickname)
    }

    fun changeAvatar() {
        // Cropping is requested, so a cropped first result uses cutPath; otherwise realPath is
        // used, and an empty result returns without uploading.
        openGallery(this@UserProfileActivity, onSelectResult = { result ->
            val targetImg = if (result?.firstOrNull()?.isCut == true) {
                result.first().cutPath
            } else {
                result?.firstOrNull()?.realPath ?: return@openGallery
            }

            launchWithNonResult1(block = {
                commonViewModel.applyCosAsync(1, listOf(targetImg.substringAfterLast(".")))
            }, onSuccess = { uploadImageInfo ->
                val response = withContext(Dispatchers.IO) {
                    commonViewModel.uploadImage(uploadImageInfo[0].presignedUploadUrl, targetImg)
                }
                if (!response.isSuccessful) {
                    "头像设置失败".showToast()
                } else {
                    // Unlike the onActivityResult path, the avatar preview here is replaced only
                    // after both the upload and the profile update succeed.
                    val updateResult =
                        userViewModel.updateUserInfoAsync("img", uploadImageInfo[0].path)
                    if (updateResult.isSuccess()) {
                        "头像设置成功".showToast()
                        Glide.with(this@UserProfileActivity)
                            .load(targetImg)
                            .placeholder(R.drawable.touxiang)
                            .error(R.drawable.touxiang)
                            .into(ivAvatar)
                        // Only the cache is updated here; this path does not post to
                        // UserInfoLiveData.
                        defaultMMKV?.encode("avatar", uploadImageInfo[0].path)
                    } else {
                        "头像设置失败".showToast()
                    }
                }

            }, onError = {}, isShowLoading = true)
        }, onSelectCancel = {

        }, isCrop = true, 1)
    }

}
