/* Stand-in for WeBank face-verify's WbCloudFaceVerifySdk (licensed SDK with a cloud service): the licence cannot be checked here, so initSdk always refuses with a params-domain error and never logs in. */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListner;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    public static final String INPUT_DATA = "inputData";

    /** Error code of this stand-in for "licence cannot be verified". */
    public static final String CODE_LICENCE_UNVERIFIABLE = "11000";
    /** Error code of this stand-in for "start called without a successful login". */
    public static final String CODE_NOT_LOGGED_IN = "11001";

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** Always answers onLoginFailed: the licence key cannot be verified on this machine. */
    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner loginListener) {
        if (loginListener == null) return;
        // The bundle and context go unread here, while the real SDK logs in with the InputData the
        // bundle carries.
        loginListener.onLoginFailed(new WbFaceError(
                WbFaceError.WBFaceErrorDomainParams,
                CODE_LICENCE_UNVERIFIABLE,
                "licence check failed",
                "The face-verify licence (keyLicence) cannot be verified on this machine"));
    }

    /** Without a successful login this reports a failed result. */
    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListner resultListener) {
        if (resultListener == null) return;
        // No face-capture screen opens here. The real SDK reports only after its own screen.
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        result.setError(new WbFaceError(
                WbFaceError.WBFaceErrorDomainParams,
                CODE_NOT_LOGGED_IN,
                "not logged in",
                "initSdk has not succeeded, so face verification cannot start"));
        resultListener.onFinish(result);
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
