/* Stand-in for LiteAV's ITXLivePlayListener (native SDK, not runnable on a JVM): the live player's event callback. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
