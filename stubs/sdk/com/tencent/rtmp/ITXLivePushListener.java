/* Stand-in for LiteAV's ITXLivePushListener (native SDK, not runnable on a JVM): the pusher's event callback. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
