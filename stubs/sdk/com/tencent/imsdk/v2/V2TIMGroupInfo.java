/* Stand-in for Tencent IM SDK's V2TIMGroupInfo (the SDK is native and not served for the JVM): a group as the in-process store knows it. */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private String groupID;
    private int onlineCount;

    public V2TIMGroupInfo() {
    }

    V2TIMGroupInfo(String groupID, int onlineCount) {
        this.groupID = groupID;
        this.onlineCount = onlineCount;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Number of users who joined the group and have not quit it. */
    public int getOnlineCount() {
        return onlineCount;
    }
}
