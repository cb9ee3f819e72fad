/* Stand-in for WeBank face-verify's WbCloudFaceVeirfyResultListner (licensed SDK with a cloud service): the verification result callback. */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListner {
    void onFinish(WbFaceVerifyResult result);
}
