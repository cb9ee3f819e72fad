/*
 * Banner view holder for plain image items; exposes its root view.
 */
package com.zenlato.app.module.store.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ImageHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)
