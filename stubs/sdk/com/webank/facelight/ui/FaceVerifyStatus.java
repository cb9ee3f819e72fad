/* Stand-in for WeBank face-verify's FaceVerifyStatus (licensed SDK with a cloud service): holds the verify mode enum. */
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        ACT,
        NUM,
        REFLECTION
    }
}
