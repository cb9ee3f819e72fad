/*
 * Holds app-wide user state as LiveData and keeps the follow list in step with the Room database.
 * insert and updateFollow each start an IO coroutine that first writes through userDao and then
 * posts to followLiveData, so observers see the change on the main thread after the write. Any
 * exception in those coroutines goes to an empty handler and is dropped. userAvatar and follow are
 * getters that return the same objects as userAvatarLiveData and followLiveData.
 */
package com.zenlato.app.base

import androidx.lifecycle.MutableLiveData
import com.zenlato.app.base.bean.FollowUserId
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UserInfoLiveData {
    val usernameLiveData = MutableLiveData<String>()

    val orderNumberLiveData = MutableLiveData<Any>()

    val userAvatarLiveData = MutableLiveData<String>()

    val userAvatar: MutableLiveData<String>
        get() = userAvatarLiveData

    val followLiveData = MutableLiveData<List<FollowUserId>>()
    val follow: MutableLiveData<List<FollowUserId>>
        get() = followLiveData


    /**
     * Posts a copy of the given list rather than re-querying, so rows stored earlier are not part
     * of the posted value.
     */
    fun insert(follows: List<FollowUserId>) {
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _->}) {
                AppApplication.roomClient.userDao.insertFollowUserId(follows.toMutableList())
                followLiveData.postValue(follows.toMutableList())
        }
    }
    fun updateFollow(userId: Long,follow: Boolean) {
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _->}) {
            with(AppApplication.roomClient.userDao){
                if (follow){
                    insertFollowUserId(FollowUserId(userId))
                }else{
                    removeFollowUser(FollowUserId(userId))
                }

                // Re-reads every stored follow after the change, so observers get the whole saved
                // set and not just the one id.
                val list=queryAllFollowUsers()
                val size=list.size
                followLiveData.postValue(list)
            }
        }
    }

}
