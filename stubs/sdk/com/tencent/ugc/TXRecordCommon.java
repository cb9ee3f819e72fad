/* Stand-in for LiteAV UGC's TXRecordCommon (short-video recording types of a native SDK): the config, result and listener types the recorder stand-in uses. */
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
    public static final int VIDEO_QUALITY_MEDIUM = 1;

    public static final int START_RECORD_OK = 0;
    public static final int START_RECORD_ERR_IS_IN_RECORDING = -1;
    public static final int START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2;
    public static final int START_RECORD_ERR_NOT_INIT = -4;

    public static final int RECORD_RESULT_OK = 0;

    public static class TXUGCSimpleConfig {
        public int videoQuality = VIDEO_QUALITY_MEDIUM;
        public int maxDuration = 60000;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }
}
