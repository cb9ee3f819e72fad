/*
 * Applies one LiveLevelRule result to the live-watch screen's level widgets. When invoked, it
 * splits the rule in two: user grade fields go to LiveWatchActivity.dealWithUserGrade along with
 * the user-level views, and fan grade fields go to dealWithFanGrade along with the fan-level
 * views. The views are nullable and passed on exactly as given.
 */
package com.zenlato.app.module.media.live

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenlato.app.base.bean.media.LiveLevelRule

class LiveLevelRuleCallback(
    private val unlockLevel: AppCompatTextView?,
    private val lockUserLevelLayout: LinearLayoutCompat?,
    private val activity: LiveWatchActivity,
    private val userLevelImg: ImageView?,
    private val userLevelProgress: LinearProgressIndicator?,
    private val fanLevelImg: AppCompatImageView?,
    private val fanLevel: AppCompatTextView?,
    private val joinFanGroup: AppCompatTextView?,
) : (LiveLevelRule) -> Unit {

    override fun invoke(value: LiveLevelRule) {
        // User grade is handled first; it reads userGrade, userGradeImg, currentExp and totalExp,
        // none of which the fan call uses.
        LiveWatchActivity.dealWithUserGrade(
            unlockLevel = unlockLevel,
            lockUserLevelLayout = lockUserLevelLayout,
            activity = activity,
            userLevelImg = userLevelImg,
            userLevelProgress = userLevelProgress,
            userGrade = value.userGrade,
            userGradeImg = value.userGradeImg,
            currentExp = value.currentExp,
            totalExp = value.totalExp
        )
        // Fan grade is handled second, with only the activity in common with the user-grade call.
        LiveWatchActivity.dealWithFanGrade(
            fanLevelImg = fanLevelImg,
            fanLevel = fanLevel,
            joinFanGroup = joinFanGroup,
            activity = activity,
            fansGrade = value.fansGrade,
            fansBrandDesc = value.fansBrandDesc,
            fansGradeImg = value.fansGradeImg
        )
    }
}
