/*
 * Processes the mid-mode compare response once the wave animation ends, updating the owning
 * fragment's code, message, sign, scores and retry flag through its static accessors and logging
 * an analytics event with the code and message. A code of exactly "0" calls onVerifySuccess with
 * the face token from the outer callback and returns. A null response, a null result, a null code
 * or any other code ends in handleVerifyFailed with the server compare domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

public class FaceRecordFragment$27$2 implements DynamicWave.AnimateEndListener {
    public final FaceRecordFragment$27 outer;
    public final GetFaceCompareResultMidMode.GetResultMidModeResponse val$baseResponse;

    public FaceRecordFragment$27$2(FaceRecordFragment$27 outer, GetFaceCompareResultMidMode.GetResultMidModeResponse getResultMidModeResponse) {
        this.outer = outer;
        this.val$baseResponse = getResultMidModeResponse;
    }

    @Override
    public void onAnimateEnd() {
        GetFaceCompareResultMidMode.GetResultMidModeResponse getResultMidModeResponse = this.val$baseResponse;
        if (getResultMidModeResponse != null) {
            // A null result here means no sign or scores; the fragment keeps the response code and
            // goes to failure.
            GetFaceCompareResultMidMode.Result result = (GetFaceCompareResultMidMode.Result) getResultMidModeResponse.result;
            // Set before the analytics event so the event and the later checks see the server's
            // code and message.
            FaceRecordFragment.setFaceCode(this.outer.fragment, getResultMidModeResponse.code);
            FaceRecordFragment.setFaceMsg(this.outer.fragment, this.val$baseResponse.msg);
            WBSimpleAnalyticsService.trackCustomKVEvent(this.outer.fragment.getActivity(), "facepage_upload_response", FaceRecordFragment.getFaceCode(this.outer.fragment) + "+" + FaceRecordFragment.getFaceMsg(this.outer.fragment), null);
            if (result != null) {
                WLogger.i("FaceRecordFragment", "Mid Mode upload  faceCode=" + FaceRecordFragment.getFaceCode(this.outer.fragment) + "; faceMsg=" + FaceRecordFragment.getFaceMsg(this.outer.fragment) + "; sign=" + result.sign + "; retry=" + result.retry);
                FaceRecordFragment.setSign(this.outer.fragment, result.sign);
                FaceRecordFragment.setLiveRate(this.outer.fragment, result.liveRate);
                FaceRecordFragment.setSimilarity(this.outer.fragment, result.similarity);
                // A null score becomes a fixed placeholder text, leaving both score fields
                // non-null on this branch.
                if (FaceRecordFragment.getLiveRate(this.outer.fragment) == null) {
                    FaceRecordFragment.setLiveRate(this.outer.fragment, "分数为空");
                }
                if (FaceRecordFragment.getSimilarity(this.outer.fragment) == null) {
                    FaceRecordFragment.setSimilarity(this.outer.fragment, "分数为空");
                }
                String str = result.retry;
                // Only a non-null retry overwrites the fragment's flag.
                if (str != null) {
                    FaceRecordFragment.setIsRetry(this.outer.fragment, str);
                }
                if (FaceRecordFragment.getFaceCode(this.outer.fragment) != null) {
                    // Success needs the exact string "0"; values such as "00" or "1" reach the
                    // failure call below.
                    if (FaceRecordFragment.getFaceCode(this.outer.fragment).equals("0")) {
                        WLogger.i("FaceRecordFragment", "Mid Mode verify success");
                        FaceRecordFragment.onVerifySuccess(this.outer.fragment, this.outer.val$faceToken);
                        return;
                    }
                    WLogger.i("FaceRecordFragment", "mid Mode verify failed!");
                } else {
                    WLogger.e("FaceRecordFragment", "Mid Mode upload failed! faceCode is null!");
                    // A fixed failure code fills in for the missing one.
                    FaceRecordFragment.setFaceCode(this.outer.fragment, "51200");
                }
            } else {
                WLogger.e("FaceRecordFragment", "Mid Mode upload failed! result is null! baseResponse.code:" + this.val$baseResponse.code + "; baseResponse.msg:" + this.val$baseResponse.msg);
                FaceRecordFragment.setSign(this.outer.fragment, null);
            }
        } else {
            WLogger.i("FaceRecordFragment", "mid Mode upload failed! baseResponse is null！");
            // Without a response, fixed code, message and a null sign are stored before failing.
            FaceRecordFragment.setFaceCode(this.outer.fragment, "51200");
            FaceRecordFragment.setFaceMsg(this.outer.fragment, "返回baseResponse为空");
            FaceRecordFragment.setSign(this.outer.fragment, null);
        }
        FaceRecordFragment.handleVerifyFailed(this.outer.fragment, "WBFaceErrorDomainCompareServer");
    }
}
