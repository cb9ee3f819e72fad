/*
 * Load-more callback for the video comment list: each onLoadMore forwards to the companion
 * loadMoreComments with the fragment, video id, shared IntRef counter, adapter and temporary
 * comment list given at construction.
 */
package com.zenlato.app.module.media.ui.fragment

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.zenlato.app.module.media.ui.fragment.PlayVideoFragment.Companion.loadMoreComments
import kotlin.jvm.internal.Ref

class PlayVideoFragmentLoadMoreListener(
  private val playVideoFragment: PlayVideoFragment,
  private val vodId: Long,
  private val max: Ref.IntRef,
  private val commentAdapter: VideoCommentAdapter,
  private val tmpComment: List<Any?>
) : OnLoadMoreListener {
  override fun onLoadMore() {
    loadMoreComments(playVideoFragment, vodId, max, commentAdapter, tmpComment)
  }
}
