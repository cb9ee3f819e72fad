package com.zenlato.app.module.media.live

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.media.JoinLiveFanGroup
import com.zenlato.app.base.ext.colorSpan
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCircleShapeDrawable
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class LiveWatchActivity : AbstractLiveActivity() {

    /**
     * 显示粉丝牌等级弹窗
     */
    private var mFanGradeInfoDialog: BottomSheetDialog? = null

    /**
     * 显示加入粉丝团信息
     */
    private var mJoinLiveFanGroupDialog: Dialog? = null

    /**
     * 加入直播间粉丝团成功弹窗展示
     */
    private var mJoinLiveFanGroupSuccessDialog: Dialog? = null


    /**
     * 展示粉丝牌信息
     */
    fun showFanGradeInfo(joinLiveFanGroup: JoinLiveFanGroup) {
        // Each call builds a new dialog and replaces the field. The field always holds only the
        // most recently shown dialog.
        mFanGradeInfoDialog = showBottomDialog(this, R.layout.dialog_fan_grade_info)
        mFanGradeInfoDialog?.show()

        val mGradeInfoLayout =
            mFanGradeInfoDialog?.findViewById<ConstraintLayout>(R.id.mGradeInfoLayout)
        // 14dp is converted to pixels for the screen density. At a density of 3.0 this gives 42px.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            resources.displayMetrics
        )
        mGradeInfoLayout?.background =
            getShapeDrawable(radius, Color.parseColor("#FFFFFFFF"))

        val mChildLayout =
            mFanGradeInfoDialog?.findViewById<LinearLayoutCompat>(R.id.mChildLayout)
        val childRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
        mChildLayout?.background = getShapeDrawable(childRadius, Color.parseColor("#FFFFFFFF"))

        val ivLiveAvatar =
            mFanGradeInfoDialog?.findViewById<QMUIRadiusImageView>(R.id.ivLiveAvatar)
        Glide.with(this)
            .load(joinLiveFanGroup.anchorImg.generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivLiveAvatar!!)

        val tvFanBrandDesc =
            mFanGradeInfoDialog?.findViewById<AppCompatTextView>(R.id.tvFanBrandDesc)
        tvFanBrandDesc?.text = joinLiveFanGroup.fansBrandDesc

        val tvLiveTitle = mFanGradeInfoDialog?.findViewById<AppCompatTextView>(R.id.tvLiveTitle)
        tvLiveTitle?.text = String.format("%s的粉丝团", joinLiveFanGroup.anchorName)

        val mFanGradeImg =
            mFanGradeInfoDialog?.findViewById<AppCompatImageView>(R.id.ivFanGradeImg)
        Glide.with(this)
            .load(joinLiveFanGroup.fansGradeImg.generateImgPath())
            .into(mFanGradeImg!!)

        val tvUpgrade = mFanGradeInfoDialog?.findViewById<AppCompatTextView>(R.id.tvUpgrade)
        // The remaining amount is totalExp minus currentExp. For example, 1000 - 350 shows 650. If
        // currentExp is above totalExp, the text shows a negative number.
        tvUpgrade?.text = String.format(
            "距离下一等级还需%d禾禾币",
            joinLiveFanGroup.totalExp - joinLiveFanGroup.currentExp
        )

        val pb = mFanGradeInfoDialog?.findViewById<ProgressBar>(R.id.pb)
        // max is set before progress because ProgressBar clamps progress to the current max. With
        // the default max of 100, a currentExp of 350 set first would be stored as 100.
        pb?.max = joinLiveFanGroup.totalExp
        pb?.progress = joinLiveFanGroup.currentExp
    }

    /**
     * 显示加入粉丝团弹窗
     */
    fun showJoinFanGroup(joinLiveFanGroup: JoinLiveFanGroup) {
        mJoinLiveFanGroupDialog = showBottomDialog(this, R.layout.dialog_join_live_fan_group)
        mJoinLiveFanGroupDialog?.show()

        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            resources.displayMetrics
        )
        val mLayout = mJoinLiveFanGroupDialog?.findViewById<ConstraintLayout>(R.id.mLayout)
        mLayout?.background = getShapeDrawable(radius, Color.parseColor("#FFFFFFFF"))

        val tvDialogJoinFanGroup =
            mJoinLiveFanGroupDialog?.findViewById<AppCompatTextView>(R.id.tvDialogJoinFanGroup)
        val buttonRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            22f,
            resources.displayMetrics
        )
        tvDialogJoinFanGroup?.background = getGradientDrawable(
            buttonRadius,
            Color.parseColor("#FADCB4"),
            Color.parseColor("#F4D19A")
        )
        // The button label comes from the server data instead of a fixed string.
        tvDialogJoinFanGroup?.text = joinLiveFanGroup.buttonTitle

        val ivFsqy1 = mJoinLiveFanGroupDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy1)
        Glide.with(this)
            .load(joinLiveFanGroup.medalImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy1!!)

        val ivFsqy2 = mJoinLiveFanGroupDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy2)
        Glide.with(this)
            .load(joinLiveFanGroup.gradeImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy2!!)

        val mTopLayer = mJoinLiveFanGroupDialog?.findViewById<View>(R.id.mTopLayer)
        // The radii array holds four x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the top two corners are rounded, so the layer fits the top of the 14dp
        // rounded dialog.
        mTopLayer?.background = getGradientDrawable(
            floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
            Color.parseColor("#FAE2B4"),
            Color.parseColor("#FFFFFF")
        ).apply {
            // This fades the header from the warm tint at the top to white at the bottom.
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }

        val ivLiveAvatar =
            mJoinLiveFanGroupDialog?.findViewById<QMUIRadiusImageView>(R.id.ivLiveAvatar)
        Glide.with(this)
            .load(joinLiveFanGroup.anchorImg.generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivLiveAvatar!!)

        val tvFanGroupTitle =
            mJoinLiveFanGroupDialog?.findViewById<AppCompatTextView>(R.id.tvFanGroupTitle)
        tvFanGroupTitle?.text = String.format("%s的粉丝团", joinLiveFanGroup.anchorName)

        // singleClick is used so repeated taps do not send more than one join request at once.
        tvDialogJoinFanGroup?.singleClick {
            launchWithNonResult1({
                // The room id is converted to Int because joinFanGroup takes an Int id.
                joinFanGroup(mLiveRoomId.toInt())
            }, {
                //成功回调
            }, {
                true
            }, true)
        }
    }

    /**
     * 弹出提示成为第几位粉丝的弹窗
     */
    fun showJoinFanGroupSuccess(joinLiveFanGroup: JoinLiveFanGroup) {
        mJoinLiveFanGroupSuccessDialog = showMyDialog(this, R.layout.dialog_join_live_fan_group_success)
        mJoinLiveFanGroupSuccessDialog?.show()

        val mCloseLayout = mJoinLiveFanGroupSuccessDialog?.findViewById<FrameLayout>(R.id.mCloseLayout)
        mCloseLayout?.background = getCircleShapeDrawable(Color.parseColor("#FFFFFFFF"))

        mCloseLayout?.singleClick {
            mJoinLiveFanGroupSuccessDialog?.dismiss()
            // The field is cleared after dismissal, so the activity keeps no reference to the
            // closed dialog.
            mJoinLiveFanGroupSuccessDialog = null
        }

        val mJoinResultLayout = mJoinLiveFanGroupSuccessDialog?.findViewById<ConstraintLayout>(R.id.mJoinResultLayout)
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            resources.displayMetrics
        )
        mJoinResultLayout?.background = getShapeDrawable(radius, Color.parseColor("#FFFFFFFF"))

        val tvFanNumber = mJoinLiveFanGroupSuccessDialog?.findViewById<AppCompatTextView>(R.id.tvFanNumber)
        val tips = "成为主播第${joinLiveFanGroup.ranking}位粉丝"
        // Only the ranking digits are colored: the span starts just after "第" and ends at "位". For
        // "成为主播第12位粉丝", start is 5 and end is 7. indexOf takes the first match, so this relies on
        // neither character appearing before the number.
        val startIndex = tips.indexOf("第") + 1
        val endIndex = tips.indexOf("位")
        tvFanNumber?.colorSpan(tips, Color.parseColor("#FFC280"), startIndex, endIndex)

        val ivFsqy1 = mJoinLiveFanGroupSuccessDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy1)
        Glide.with(this)
            .load(joinLiveFanGroup.medalImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy1!!)

        val ivFsqy2 = mJoinLiveFanGroupSuccessDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy2)
        Glide.with(this)
            .load(joinLiveFanGroup.gradeImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy2!!)
    }

    /**
     * 开始请求等级规则
     */
    fun showLevelRule() {
        launchWithNonResult1({
            // The level rule is loaded for the current room first. The showLevelRule overload that
            // takes the loaded rule then displays it.
            liveViewModel.liveLevelRule(mLiveRoomId.toInt())
        }, { rule ->
            showLevelRule(rule)
        }, {
            true
        }, true)
    }

}
