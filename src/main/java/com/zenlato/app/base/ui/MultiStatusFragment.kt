/*
 * Inflates the status layout that MultiStatusActivity shows before any error screen replaces it;
 * it keeps no state of its own.
 */
package com.zenlato.app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.prinoza.hhw.android.R

class MultiStatusFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mutil_status, container, false)
    }

    companion object {
        /**
         * The bundle is only stored as arguments; nothing in this class reads it.
         */
        fun newInstance(bundle: Bundle): MultiStatusFragment {
            return MultiStatusFragment().apply { arguments = bundle }
        }
    }
}
