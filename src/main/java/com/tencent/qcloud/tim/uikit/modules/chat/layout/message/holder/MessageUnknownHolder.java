/*
 * Shows one fixed notice string in the shared text layout, whatever the message contains.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageUnknownHolder extends MessageContentHolder {

    private TextView msgBodyText;

    public MessageUnknownHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void layoutVariableViews( MessageInfo msg,  int position) {
        // Neither the message nor the position is read, so every bind sets the same visible text.
        msgBodyText.setVisibility(View.VISIBLE);
        msgBodyText.setText("[该版本不支持此消息]");
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
    }

}
