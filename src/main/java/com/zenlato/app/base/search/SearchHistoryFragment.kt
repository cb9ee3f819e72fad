/*
 * Shows the user's saved search keys as clickable tags and lets the user clear the stored history.
 * Views are bound in onViewCreated, and the tag adapter and first load are set up in
 * onActivityCreated. Both steps must run before deleteHistory or notifyRefreshHistory touch the
 * lateinit fields. historyResultList is the one in-memory list the adapter reads, so each change
 * to it is followed by notifyDataChanged. Database reads and deletes run on the IO dispatcher,
 * while list and view changes run on the main thread.
 */
package com.zenlato.app.base.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.adapter.HistorySearchTagAdapter
import com.zenlato.app.base.bean.SearchKey
import com.zenlato.app.base.ui.AbstractFragment
import com.prinoza.hhw.android.R
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchHistoryFragment : AbstractFragment() {

    lateinit var historyResultLayout: TagFlowLayout
    lateinit var hotResultLayout: TagFlowLayout
    lateinit var ivDeleteHistory: ImageView
    lateinit var historyContainer: ConstraintLayout

    /**
     * Shared backing list for the tag adapters; the code here changes it only on the main thread.
     */
    private val historyResultList = arrayListOf<SearchKey>()

    lateinit var historySearchTagAdapter: HistorySearchTagAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Arguments are stored as given; nothing in this class reads them.
         */
        fun newInstance(args: Bundle) = SearchHistoryFragment().apply {
            arguments = args
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        historyResultLayout = view.findViewById(R.id.historyResultLayout)
        hotResultLayout = view.findViewById(R.id.hotResultLayout)
        ivDeleteHistory = view.findViewById(R.id.ivDeleteHistory)
        historyContainer = view.findViewById(R.id.historyContainer)
        ivDeleteHistory.setOnClickListener {
            deleteHistory()
        }
    }

    fun deleteHistory() {
        // Exceptions from the database work are printed instead of crashing, and in that case the
        // list and the visible tags are left unchanged.
        lifecycleScope.launch(CoroutineExceptionHandler { _, exception -> exception.printStackTrace() }) {
            withContext(Dispatchers.IO) {
                AppApplication.roomClient.searchDao.apply {
                    // The query returns at most five rows, so rows are read and deleted until none
                    // is left and every stored key is removed.
                    var keys = querySearchHistoryListAsync()
                    while (keys.isNotEmpty()) {
                        deleteAllSearchHistory(keys)
                        keys = querySearchHistoryListAsync()
                    }
                }
                // The in-memory list is cleared only after the database loop ends, so the tags
                // stay visible until storage is empty.
                withContext(Dispatchers.Main) {
                    historyResultList.clear()
                    historySearchTagAdapter.notifyDataChanged()
                    historyResultLayout.postInvalidateOnAnimation()
                    showHistoryLayout(false)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        historySearchTagAdapter = HistorySearchTagAdapter(historyResultList)
        historyResultLayout.adapter = historySearchTagAdapter
        // The tapped position indexes historyResultList, and returning true marks the click as
        // handled. If the host activity is not a SearchActivity, the tap does nothing.
        historyResultLayout.setOnTagClickListener { view, position, parent ->
            val searchActivity = requireActivity() as? SearchActivity
            searchActivity?.search(historyResultList[position].key, true)
            true
        }
        hotResultLayout.adapter = HistorySearchTagAdapter(historyResultList)
        lifecycleScope.launch(CoroutineExceptionHandler { _, exception -> exception.printStackTrace() }) {
            // The DAO query runs on the IO dispatcher and returns the most recently stored keys
            // first, matching notifyRefreshHistory which inserts new keys at index 0.
            val list = withContext(Dispatchers.IO) {
                AppApplication.roomClient.searchDao.querySearchHistoryListAsync()
            }
            // An empty or null result hides the whole history container instead of showing an
            // empty tag area.
            if (!list.isNullOrEmpty()) {
                showHistoryLayout(true)
                historyResultList.addAll(list)
                historySearchTagAdapter.notifyDataChanged()
            } else {
                showHistoryLayout(false)
            }
        }
    }


    /**
     * Must be called after onActivityCreated, since it uses historySearchTagAdapter. Duplicates
     * are checked against the trimmed key, so " cat " with an existing "cat" changes nothing. A
     * new key goes to index 0 and shows the container, but it is not written to the database here.
     */
    fun notifyRefreshHistory(key: String) {
        historyResultList.firstOrNull {
            it.key == key.trim()
        }?.let {
            return
        } ?: run {
            showHistoryLayout(true)
            historyResultList.add(0, SearchKey(key))
            historySearchTagAdapter.notifyDataChanged()
        }
    }

    fun showHistoryLayout(show: Boolean) {
        historyContainer.visibility = if (show) View.VISIBLE else View.GONE
    }
}
