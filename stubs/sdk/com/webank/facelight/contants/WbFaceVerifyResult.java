/* Stand-in for WeBank face-verify's WbFaceVerifyResult (licensed SDK with a cloud service): the outcome of a verification. */
package com.webank.facelight.contants;

import java.io.Serializable;

public class WbFaceVerifyResult implements Serializable {
    private boolean success;
    private WbFaceError error;
    private String liveRate;
    private String similarity;

    public boolean isSuccess() { return success; }
    public void setIsSuccess(boolean success) { this.success = success; }

    public WbFaceError getError() { return error; }
    public void setError(WbFaceError error) { this.error = error; }

    public String getLiveRate() { return liveRate; }
    public void setLiveRate(String liveRate) { this.liveRate = liveRate; }

    public String getSimilarity() { return similarity; }
    public void setSimilarity(String similarity) { this.similarity = similarity; }

    @Override
    public String toString() {
        return "WbFaceVerifyResult{isSuccess=" + success + ", error=" + error + ", liveRate=" + liveRate
                + ", similarity=" + similarity + "}";
    }
}
