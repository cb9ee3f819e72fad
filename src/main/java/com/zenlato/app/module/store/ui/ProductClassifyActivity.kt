/*
 * Loads the product category tree and shows it in a ClassifyFragment. On create, an IO coroutine
 * gets the category file URL from MMKV, or else from the base info response. It then downloads the
 * file with OkHttp and stores each row in the Room classify table for its level, keeping the
 * top-level rows in a list. That list is passed to the fragment as JSON, and if the job fails or
 * is cancelled the error view is shown instead. Leaving through back or finishCurrentActivity
 * clears all three tables.
 */
package com.zenlato.app.module.store.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.bean.ResponseBaseInfo
import com.zenlato.app.base.bean.store.LowClassify
import com.zenlato.app.base.bean.store.MiddleClassify
import com.zenlato.app.base.bean.store.TopClassify
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.store.ui.fragment.ClassifyFragment
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ProductClassifyActivity : MultiStatusActivity() {

    val commonViewModel by viewModels<CommonViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = getString(com.prinoza.hhw.android.R.string.str_product_classify)

        val job = lifecycleScope.launch(CoroutineExceptionHandler { coroutineContext, throwable ->
            throwable.printStackTrace()
        }) {
            withContext(Dispatchers.IO) {
                val classifyDao = AppApplication.roomClient.classifyDao
                val topClassifyList = mutableListOf<TopClassify>()

                val mmkv: MMKV? = defaultMMKV

                // The empty default means a first run with nothing cached falls through to the
                // base info request below.
                var classifyUrl: String? = mmkv?.decodeString("product_classify_list", "")

                if (classifyUrl.isNullOrEmpty()) {
                    // Only an empty or missing cached URL reaches this request; a failed result
                    // leaves classifyUrl empty, so the else branch logs and an empty list is
                    // shown.
                    val baseResult = commonViewModel.baseInfoAsync()

                    if (baseResult.isSuccess()) {

                        val responseBaseInfo: ResponseBaseInfo? =
                            baseResult.data as ResponseBaseInfo?

                        classifyUrl = parseBaseInfo(responseBaseInfo)
                    }

                }

                if (!classifyUrl.isNullOrEmpty()) {

                    val call = makeRequestCall(classifyUrl)
                    // execute blocks until the response arrives or a timeout throws, which is why
                    // this runs inside Dispatchers.IO.
                    val response: Response = call.execute()
                    if (response.isSuccessful) {
                        var index: Int = 0
                        response.body()?.apply {
                            val br: BufferedReader =
                                BufferedReader(InputStreamReader(byteStream(), "utf-8"))
                            var line = br.readLine()
                            // A null line gives -1, so the loop ends at end of stream; it also
                            // stops at the first empty line, and rows after a blank line are never
                            // read.
                            while (line?.length ?: -1 > 0) {
                                Logger.d("line=$line,index=$index")

                                // the first line is a header
                                if (index == 0) {
                                    line = br.readLine()
                                    index++
                                    continue
                                }

                                // A row needs five comma-separated fields: id, level, parent id,
                                // name and icon URL. A name containing a comma shifts the later
                                // columns, and a short row or non-numeric id throws, failing the
                                // job so the error view replaces the list.
                                val split = line.split(",")
                                val productClassId: Long = split[0].toLong()
                                val hierarchy: Int = split[1].toInt()
                                val parentId: Long = split[2].toLong()
                                val productCategoryName: String = split[3]
                                val cdnIconUrl: String = split[4]

                                //一级分类
                                if (hierarchy == 0) {
                                    // The header row raised index from 0 to 1, and only top-level
                                    // rows raise it further. So the first top-level row alone gets
                                    // true here, and the next one sees 2.
                                    val firstClassify = TopClassify(
                                        productClassId,
                                        hierarchy,
                                        productCategoryName,
                                        index == 1
                                    )
                                    classifyDao.insertTopClassify(firstClassify)
                                    topClassifyList.add(firstClassify)

                                    index++
                                }

                                //二级分类
                                if (hierarchy == 1) {
                                    // Middle and low rows keep only their parent id as the link
                                    // upward and are not added to topClassifyList, so the fragment
                                    // receives top-level rows only.
                                    val secondClassify = MiddleClassify(
                                        productClassId,
                                        hierarchy,
                                        productCategoryName,
                                        parentId
                                    )
                                    classifyDao.insertMiddleClassify(secondClassify)
                                }

                                //三级分类
                                if (hierarchy == 2) {
                                    val thirdClassify = LowClassify(
                                        productClassId,
                                        hierarchy,
                                        parentId,
                                        productCategoryName,
                                        cdnIconUrl
                                    )
                                    classifyDao.insertLowClassify(thirdClassify)
                                }

                                line = br.readLine()
                            }

                            // Reached only when the loop ends normally; a parse exception leaves
                            // the reader open.
                            br.close()

                        }
                    }

                } else {
                    //获取 classify url 失败

                    Logger.d("获取 classify url 失败")

                }

                // Also runs when the URL or the response failed, showing the fragment with an
                // empty list.
                showClassifyFragment(topClassifyList)

            }
        }

        // The cause is non-null for both exceptions and cancellation, so a job cancelled when the
        // activity is destroyed also requests the error view.
        job.invokeOnCompletion {
            if (it != null) {
                showErrorFragment()
            }
        }

    }

    /**
     * Each table is cleared by querying all its rows and deleting that list, so the next visit
     * starts from empty tables before the file is inserted again.
     */
    fun deleteClassify() {
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { coroutineContext, throwable ->
            throwable.printStackTrace()
        }) {
            val classifyDao = AppApplication.roomClient.classifyDao
            classifyDao.deleteTopClassify(classifyDao.queryTopClassifyList())
            classifyDao.deleteMiddleClassify(classifyDao.queryMiddleClassifyList())
            classifyDao.deleteLowClassify(classifyDao.queryLowClassifyList())
        }
    }

    fun showClassifyFragment(topClassifyList: MutableList<TopClassify>) {
        val bundle = Bundle()
        // The list travels as a JSON String, which is Serializable, so the fragment must decode it
        // with the same shape of TopClassify.
        bundle.putSerializable("classify_list", Gson().toJson(topClassifyList))
        val classifyFragment = ClassifyFragment.newInstance(bundle)

        // Removing the status fragment and adding the classify fragment to the same container
        // replaces the loading view in one transaction.
        supportFragmentManager.beginTransaction()
            .remove(multiStatusFragment)
            .add(com.prinoza.hhw.android.R.id.multiContainer, classifyFragment)
            .commit()
    }

    /**
     * A new client is built on each call, with 10 second connect and read timeouts. The returned
     * Call has not run yet.
     */
    fun makeRequestCall(url: String): Call {
        var okHttpClient: OkHttpClient =
            OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS).build()
        val request: Request = Request.Builder().url(url).build()
        return okHttpClient.newCall(request)
    }

    fun parseBaseInfo(responseBaseInfo: ResponseBaseInfo?): String {
        var classifyUrl = ""

        responseBaseInfo?.apply {
            appInfo?.apply {

                var hostUrl = "https://"
                var cityUrl = "https://"

                domain?.apply {
                    cityUrl += cache
                    hostUrl += cache

                    defaultMMKV?.encode("cdn_img_host", img)
                }

                // CITY entries build the address URL in the same way, on its own prefix.
                caches?.apply {
                    forEach {

                        if (it.dataType == "CATEGORY") {
                            hostUrl += "/${it.cdnPath}"
                        }

                        if (it.dataType == "CITY") {
                            cityUrl += "/${it.cdnPath}"
                        }

                    }
                }

                if (cityUrl.length > 0) {
                    // This value is committed at once, while the classify URL below is only put.
                    // The classify URL is read back at the next onCreate to skip the base info
                    // request.
                    defaultMMKV?.putString("address_request_url", cityUrl)?.commit()
                }

                if (hostUrl.length > 0) {
                    classifyUrl = hostUrl
                    defaultMMKV?.putString("product_classify_list", classifyUrl)
                }
            }
        }

        return classifyUrl
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed, and the delete goes through lifecycleScope, so it
        // continues only while that scope is still active.
        deleteClassify()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finishCurrentActivity() {
        super.finishCurrentActivity()
        deleteClassify()
    }

}
