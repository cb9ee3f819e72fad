/*
 * Finishes a failed compare upload once the wave animation ends: it stores a fixed failure code
 * and a message built from the request error on the owning fragment, copies both with the current
 * retry flag into the fragment's result bundle, then enters the network failure path.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

public class FaceRecordFragment$26$1 implements DynamicWave.AnimateEndListener {
    public final FaceRecordFragment$26 outer;
    public final String val$errMsg;
    public final int val$errCode;

    public FaceRecordFragment$26$1(FaceRecordFragment$26 outer, String s, int i) {
        this.outer = outer;
        this.val$errMsg = s;
        this.val$errCode = i;
    }

    @Override
    public void onAnimateEnd() {
        WLogger.w("FaceRecordFragment", "upload failed！" + this.val$errMsg);
        FaceRecordFragment.setFaceCode(this.outer.fragment, "51100");
        // The message joins both error values, e.g. errCode 404 and errMsg "timeout" give
        // "code=404,msg=timeout".
        FaceRecordFragment.setFaceMsg(this.outer.fragment, "code=" + this.val$errCode + ",msg=" + this.val$errMsg);
        // These reads come after the setters, so the bundle receives the new code and message,
        // while isRetry is whatever the fragment already held.
        FaceRecordFragment.getResultBundle(this.outer.fragment).putString("faceCode", FaceRecordFragment.getFaceCode(this.outer.fragment));
        FaceRecordFragment.getResultBundle(this.outer.fragment).putString("faceMsg", FaceRecordFragment.getFaceMsg(this.outer.fragment));
        FaceRecordFragment.getResultBundle(this.outer.fragment).putString("isRetry", FaceRecordFragment.getIsRetry(this.outer.fragment));
        FaceRecordFragment.handleVerifyFailed(this.outer.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
