/*
 * Wraps the goods and video search calls as suspend functions that run on the IO dispatcher. Each
 * requests pages of 20 results for a key and page index.
 */
package com.zenlato.app.base.search

import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.entity.HomeVideoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchViewModel : BaseModel() {

    suspend fun searchGoodsAsync(
        key: String? = null,
        pageIndex: Int = 0,
        shopId: Int? = null
    ): BaseResult<List<GoodInfo.Intro>> {
        // Switching to Dispatchers.IO lets callers invoke this from the main thread. The goods
        // call also takes an optional shopId.
        return withContext(Dispatchers.IO) {
            storeApi.classifyGoodsAsync(
                null, null, key,
                20, pageIndex, null, shopId
            )
        }

    }

    suspend fun searchVideoAsync(
        key: String?,
        pageIndex: Int
    ): BaseResult<List<HomeVideoData>> {
        return withContext(Dispatchers.IO) {
            videoApi.videoIdList(
                pn = pageIndex,
                ps = 20,
                searchKey = key
            )
        }
    }
}
