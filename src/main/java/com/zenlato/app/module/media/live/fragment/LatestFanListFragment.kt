/*
 * Fan list fragment with a factory that attaches the caller's bundle, which supplies the "room_id"
 * and "type" values.
 */
package com.zenlato.app.module.media.live.fragment

import android.os.Bundle

class LatestFanListFragment : AbstractLiveFanFragment() {
    companion object {
        fun newInstance(bundle: Bundle) = LatestFanListFragment().apply {
            arguments = bundle
        }
    }
}
