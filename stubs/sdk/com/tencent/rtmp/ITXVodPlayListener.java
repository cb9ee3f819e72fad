/* Stand-in for LiteAV's ITXVodPlayListener (native SDK, not runnable on a JVM): the VOD player's event callback. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
