/*
 * Banner view holder for video items; exposes its root view for lookups.
 */
package com.zenlato.app.module.store.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class VideoHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)
