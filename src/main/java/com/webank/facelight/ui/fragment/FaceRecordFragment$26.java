/*
 * Receives the outcome of a mid-mode compare upload request. Both onFailed and onSuccess dismiss
 * and clear the fragment's loading dialog, then animate the wave to 50 and leave all result
 * handling to an animation-end listener. That listener reads the fragment and face token held
 * here. onStart and onFinish do nothing.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

import java.io.IOException;

/**
 * 中等模式上传比对结果的回调
 */
public class FaceRecordFragment$26 implements WeReq.Callback<GetFaceCompareResultMidMode.GetResultMidModeResponse> {
    public final FaceRecordFragment fragment;
    /**
     * Face token handed to onVerifySuccess when the server code is "0".
     */
    public final String val$faceToken;

    public FaceRecordFragment$26(FaceRecordFragment fragment, String str) {
        this.fragment = fragment;
        this.val$faceToken = str;
    }

    @Override // com.webank.mbank.wehttp2.WeReq.Callback
    public void onFailed(WeReq weReq, WeReq.ErrType type, int errCode, String errMsg, IOException exception) {
        // The event records the raw transport error code and message, joined by "+", before the
        // dialog is touched.
        WBSimpleAnalyticsService.trackCustomKVEvent(this.fragment.getActivity(), "facepage_upload_response", errCode + "+" + errMsg, null);
        if (FaceRecordFragment.getLoadingDialog(this.fragment) != null) {
            FaceRecordFragment.getLoadingDialog(this.fragment).dismiss();
            // Clearing the reference means a later null check sees no dialog and does not dismiss
            // it again.
            FaceRecordFragment.setLoadingDialog(this.fragment, null);
        }
        // The listener captures errMsg and errCode, because it needs them only after the animation
        // finishes.
        FaceRecordFragment.getWaveLayout(this.fragment).getWave().animateTo(50, new FaceRecordFragment$26$1(this, errMsg, errCode));
    }

    @Override // com.webank.mbank.wehttp2.WeReq.Callback
    public void onStart(WeReq weReq) {
    }

    @Override // com.webank.mbank.wehttp2.WeReq.Callback
    public void onSuccess(WeReq weReq, GetFaceCompareResultMidMode.GetResultMidModeResponse baseResponse) {
        if (FaceRecordFragment.getLoadingDialog(this.fragment) != null) {
            FaceRecordFragment.getLoadingDialog(this.fragment).dismiss();
            FaceRecordFragment.setLoadingDialog(this.fragment, null);
        }
        // The response, possibly null, is passed unchecked to the listener, which handles the null
        // case.
        FaceRecordFragment.getWaveLayout(this.fragment).getWave().animateTo(50, new FaceRecordFragment$26$2(this, baseResponse));
    }

    @Override // com.webank.mbank.wehttp2.WeReq.Callback
    public void onFinish() {
    }
}
