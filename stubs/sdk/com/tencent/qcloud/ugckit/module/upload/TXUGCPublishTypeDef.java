/* Stand-in for UGCKit's TXUGCPublishTypeDef (Tencent VOD upload, cloud service): the publish parameter, result and listener types. */
package com.tencent.qcloud.ugckit.module.upload;

public class TXUGCPublishTypeDef {
    /** Result codes of this stand-in. */
    public static final int PUBLISH_RESULT_OK = 0;
    public static final int PUBLISH_RESULT_PUBLISH_PREPARE_ERROR = 1000;
    public static final int PUBLISH_RESULT_FILE_NOT_EXIST = 1008;

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;

        @Override
        public String toString() {
            return "TXPublishResult{retCode=" + retCode + ", descMsg=" + descMsg + ", videoId=" + videoId
                    + ", videoURL=" + videoURL + ", coverURL=" + coverURL + "}";
        }
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
