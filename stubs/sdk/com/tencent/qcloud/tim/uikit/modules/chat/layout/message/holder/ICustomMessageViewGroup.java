/* Stand-in for TUIKit's ICustomMessageViewGroup (the customised TUIKit module is not published): a message item that can host a caller-made view. */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    /** Shows view in place of the whole item. */
    void addMessageItemView(View view);

    /** Shows view in place of the message content, keeping time and avatar. */
    void addMessageContentView(View view);
}
