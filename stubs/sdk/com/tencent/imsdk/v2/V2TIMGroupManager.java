/* Stand-in for Tencent IM SDK's V2TIMGroupManager (the SDK is native and not served for the JVM): group facts from the
 * in-process store kept by V2TIMManager. Callbacks run on the calling thread. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /** One result per id; a group nobody joined or wrote to answers code 10010. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (groupIDList == null) {
            if (callback != null) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, V2TIMManager.describe(V2TIMManager.ERR_INVALID_PARAMETERS));
            }
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String groupID : groupIDList) {
            V2TIMGroupInfo info = V2TIMManager.getInstance().groupInfo(groupID);
            if (info != null) {
                results.add(new V2TIMGroupInfoResult(0, "", info));
            } else {
                results.add(new V2TIMGroupInfoResult(V2TIMManager.ERR_GROUP_NOT_FOUND,
                        V2TIMManager.describe(V2TIMManager.ERR_GROUP_NOT_FOUND), new V2TIMGroupInfo(groupID, 0)));
            }
        }
        if (callback != null) {
            callback.onSuccess(results);
        }
    }
}
