/*
 * Wraps the user-facing network calls for profile, followers, videos, wallet, verification,
 * coupons, blocking and account removal, so callers can suspend from the main thread and get each
 * API result back. Most methods switch to Dispatchers.IO with withContext, call one endpoint and
 * return its result unchanged. Some return an already resolved BaseResult, while others hand back
 * the API's Deferred, which the caller must still await. The follow-related paths also touch local
 * state: isFollowedAsync reads the Room follow table, and updateFollowState and block push a new
 * follow flag to UserInfoLiveData, but only after the server reports success.
 */
package com.zenlato.app.module.mine

import androidx.lifecycle.viewModelScope
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.OrderSummary
import com.zenlato.app.base.bean.login.ResponseSmsCode
import com.zenlato.app.base.bean.mine.ApplyShopPhone
import com.zenlato.app.base.bean.mine.FanInfo
import com.zenlato.app.base.bean.mine.FollowResult
import com.zenlato.app.base.bean.mine.UnSubscribeInfo
import com.zenlato.app.base.bean.mine.UnSubscribeResult
import com.zenlato.app.base.bean.mine.UserAccountInfo
import com.zenlato.app.base.bean.mine.UserBill
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.store.GoodsCoinsModel
import com.zenlato.app.base.bean.user.UserInfo
import com.zenlato.app.base.entity.MyVideo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * Holds no fields of its own, so any method can be called in any order; the API clients it uses
 * come from outside this class.
 */
class UserViewModel : BaseModel() {

    /**
     * 更新用户资料
     */
    suspend fun updateUserInfoAsync(key: String, value: Any?): BaseResult<Any> {
        return withContext(Dispatchers.IO) {
            // The single pair becomes a one-entry map, so each call changes exactly one profile
            // field; a null value is put in the map as it is.
            val map = hashMapOf(key to value)
            userApi.updateUserInfoAsync(map)
        }
    }

    /**
     * 粉丝或关注列表
     */
    suspend fun fanListAsync(userId: Long, page: Int, count: Int, fans: Boolean): BaseResult<List<FanInfo>> {
        return withContext(Dispatchers.IO) {
            // fans = true selects the fans endpoint and false selects the following endpoint;
            // userId, page and count pass through unchanged.
            if (fans) userApi.fanListAsync(userId, page, count) else userApi.followListAsync(userId, page, count)
        }
    }

    /**
     * 关注和取关
     */
    suspend fun followAsync(userId: String, follow: Boolean): BaseResult<FollowResult> {
        return withContext(Dispatchers.IO) {
            // The Long id is sent as a string here, which is why updateFollowState converts it
            // before calling this method.
            if (follow) userApi.followAsync(userId) else userApi.unFollowAsync(userId)
        }
    }

    /**
     * 是否已关注该用户（查本地关注表）
     */
    suspend fun isFollowedAsync(userId: Long): Boolean {
        return withContext(Dispatchers.IO) {
            // Loads every followed user from the local table and scans it in order; with an empty
            // table it returns false without any network request.
            AppApplication.roomClient.userDao.queryAllFollowUsers().any { it.userId == userId }
        }
    }

    /**
     * 切换对该用户的关注：[followed] 为当前状态，已关注则取关，未关注则关注；成功后同步本地关注表
     */
    suspend fun updateFollowState(userId: Long, followed: Boolean): BaseResult<FollowResult> {
        // The request asks for the opposite of the current state; for example, userId 42 with
        // followed = false sends a follow request for "42".
        val result = followAsync(userId.toString(), !followed)
        // The local follow flag changes only on success, so a failed request leaves
        // UserInfoLiveData showing the old state.
        if (result.isSuccess()) {
            UserInfoLiveData.updateFollow(userId, !followed)
        }
        return result
    }

    /**
     * 申请店铺
     */
    suspend fun applyShopAsync(mobile: String): BaseResult<Any> {
        return withContext(Dispatchers.IO) {
            userApi.applyShopAsync(mobile)
        }
    }

    /**
     * 订单数量统计
     */
    suspend fun orderNumberInfoAsync(): BaseResult<OrderSummary> {
        return withContext(Dispatchers.IO) {
            userApi.orderNumberInfoAsync()
        }
    }

    /**
     * 拉黑用户，成功后取消关注并回调
     */
    fun block(state: Int, userId: Long, block: () -> Unit) {
        // Runs on the main dispatcher, so the callback runs on the main thread. The handler
        // swallows exceptions, so if blockUser throws, the coroutine ends silently and the
        // callback never runs.
        viewModelScope.launch(context = Dispatchers.Main + UserViewModelExceptionHandler()) {
            val result = blockUser(state, userId)
            if (result.isSuccess()) {
                // The local follow flag is cleared to false whatever value state holds, and this
                // happens before the caller's callback runs.
                UserInfoLiveData.updateFollow(userId, false)
                block.invoke()
            }
        }
    }

    /**
     * 个人视频列表
     */
    suspend fun myVideoListAsync(index: Int, userId: Long, startId: Int): BaseResult<List<MyVideo>> {
        return withContext(Dispatchers.IO) {
            // Index 0 selects the user's own uploads, and any other index selects liked videos;
            // startId is passed through as the paging start.
            if (index == 0) {
                userApi.userVideoListAsync(userId, startId)
            } else {
                userApi.userLikeVideoListAsync(userId, startId)
            }
        }
    }

    /**
     * 删除个人视频
     */
    suspend fun deleteVideoAsync(vodId: Long): BaseResult<Any> {
        return withContext(Dispatchers.IO) {
            userApi.deleteVideoAsync(vodId)
        }
    }

    /**
     * 删除个人喜欢视频
     */
    suspend fun removeLikeVideoAsync(vodId: Long): BaseResult<Any> {
        return withContext(Dispatchers.IO) {
            // Unlike deleteVideoAsync, this calls the video API and sends the id as a string.
            videoApi.videoRemoveLikeAsync(vodId.toString())
        }
    }

    /**
     * 退出登录
     */
    suspend fun logoutAsync(): Deferred<BaseResult<Any>> {
        // withContext only covers getting the Deferred; the request result still has to be awaited
        // by the caller.
        return withContext(Dispatchers.IO) {
            userApi.logoutAsync()
        }
    }

    /**
     * 获取用户信息
     */
    suspend fun userInfoAsync(userId: Long): Deferred<BaseResult<UserInfo>> {
        return withContext(Dispatchers.IO) {
            userApi.userInfoAsync(userId)
        }
    }

    /**
     * 账单列表
     */
    suspend fun billListAsync(start: Int): Deferred<BaseResult<List<UserBill>>> {
        return withContext(Dispatchers.IO) {
            userApi.billListAsync(start)
        }
    }

    /**
     * 获取帐户信息
     */
    suspend fun userAccountInfoAsync(): Deferred<BaseResult<UserAccountInfo>> {
        return withContext(Dispatchers.IO) {
            userApi.userAccountInfoAsync()
        }
    }

    /**
     * 定额定鸽卷
     */
    suspend fun getGoodsCoins(): BaseResult<GoodsCoinsModel> {
        return withContext(Dispatchers.IO) {
            // The argument is fixed at 1, so callers cannot choose it.
            storeApi.getGoodsCoins(1)
        }
    }

    /**
     * 支付宝授权
     */
    suspend fun bindAlipayAuthAsync(authCode: String): Deferred<BaseResult<Any>> {
        return withContext(Dispatchers.IO) {
            userApi.bindAlipayAuthAsync(authCode)
        }
    }

    /**
     * 提现
     */
    suspend fun depositAsync(body: RequestBody): Deferred<BaseResult<Any>> {
        return withContext(Dispatchers.IO) {
            userApi.depositAsync(body)
        }
    }

    /**
     * 发送验证码
     */
    suspend fun sendVerifyCodeAsync(mobile: String): Deferred<BaseResult<ResponseSmsCode>> {
        return withContext(Dispatchers.IO) { userApi.sendVerifyCodeAsync(mobile) }
    }

    /**
     * 校验验证码
     */
    suspend fun verifySmsCodeAsync(codeId: Int, code: String): BaseResult<String> {
        return withContext(Dispatchers.IO) { userApi.verifySmsCodeAsync(codeId, code) }

    }

    /**
     * 实名认证
     */
    suspend fun verifyRealNameAsync(body: RequestBody): Deferred<BaseResult<Any>> {
        return withContext(Dispatchers.IO) { userApi.verifyRealNameAsync(body) }
    }

    /**
     * 设置提现密码
     */
    suspend fun setChargePasswordAsync(password: String): Deferred<BaseResult<Any>> {
        return withContext(Dispatchers.IO) { userApi.setChargePasswordAsync(password) }
    }

    /**
     * 优惠券列表
     */
    suspend fun couponList(type: Int): BaseResult<List<CouponItem>> {
        return withContext(Dispatchers.IO) {
            userApi.couponListInfo(type.toInt())
        }
    }

    /**
     * 黑名单操作
     */
    suspend fun blockUser(state: Int, userId: Long): BaseResult<Any> {
        return withContext(Dispatchers.IO) {
            // block() relies on this call and adds the follow reset and callback on top of it.
            userApi.blockUser(state, userId)
        }
    }

    /**
     * 黑名单列表
     */
    suspend fun blackList(pageIndex: Int): BaseResult<List<FanInfo>> {
        return withContext(Dispatchers.IO) {
            userApi.blackList(pageIndex)
        }
    }

    /**
     * 注销账号
     */
    suspend fun unSubscribe(): BaseResult<UnSubscribeResult> {
        return withContext(Dispatchers.IO) {
            userApi.unSubscribe()
        }
    }

    /**
     * 注销账号信息
     */
    suspend fun unSubscribeInfo(): BaseResult<UnSubscribeInfo> {
        return withContext(Dispatchers.IO) {
            userApi.unSubscribeInfo()
        }
    }

    /**
     * Returns the resolved result directly, the same way applyShopAsync does.
     */
    suspend fun getApplyShopPhone(): BaseResult<ApplyShopPhone> {
        return withContext(Dispatchers.IO) {
            userApi.getApplyShopPhone()
        }
    }

}
