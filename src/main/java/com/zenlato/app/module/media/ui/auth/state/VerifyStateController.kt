/*
 * Shows a row of verification step icons: init marks every step unverified, then updateVerifyState
 * sets the previous step passed, the given step active and the next step unverified. init must run
 * before any update.
 */
package com.zenlato.app.module.media.ui.auth.state

import android.widget.ImageView
import com.prinoza.hhw.android.R

class VerifyStateController {

    // 初始化图标
    val imgList: List<Int> = listOf(
        R.drawable.live_open_pass,
        R.drawable.live_open_active,
        R.drawable.drawable_unverify)

    /**
     * Set by init; reading it before init throws because it is lateinit.
     */
    lateinit var imageViewList: List<ImageView>

    fun init(imageViewList: List<ImageView>){
        this.imageViewList = imageViewList
        // 初始化所有节点设置为未完成
        imageViewList.forEach{
            it.setImageResource(imgList[2])
        }
    }

    /**
     * 更新进行中的节点
     * @param index 当前节点index
     */
    fun updateVerifyState(index: Int) {
        // 更新前置节点
        updatePre(index - 1)
        // 更新当前节点
        updateCurrent(index = index)
        // 重置后一个节点
        resetNext(index = index + 1)
    }

    /**
     * Only the one preceding step changes, so earlier steps keep their icons; step 0 gives -1
     * here, which is skipped.
     */
    fun updatePre(index: Int){
        if (index < 0)
            return
        imageViewList[index].setImageResource(imgList[0])
    }

    /**
     * No bounds check, so an index outside the list throws.
     */
    fun updateCurrent(index: Int){
        imageViewList[index].setImageResource(imgList[1])
    }

    /**
     * For the last step, index equals the list size and nothing changes.
     */
    fun resetNext(index: Int){
        if (index >= imageViewList.size)
            return
        imageViewList[index].setImageResource(imgList[2])
    }

}
