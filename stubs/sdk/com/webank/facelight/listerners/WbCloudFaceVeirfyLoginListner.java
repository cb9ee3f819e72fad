/* Stand-in for WeBank face-verify's WbCloudFaceVeirfyLoginListner (licensed SDK with a cloud service): the initSdk callback. */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
