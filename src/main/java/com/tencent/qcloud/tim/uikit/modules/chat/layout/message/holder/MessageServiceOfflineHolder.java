/*
 * Shows a service-offline custom message as plain text: the "data.content" string from the JSON
 * payload becomes the body of the shared text layout.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceOfflineHolder extends MessageContentHolder {
    private TextView msgBodyText;

    public MessageServiceOfflineHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void layoutVariableViews( MessageInfo msg,  int position) {
        // Made visible before parsing on each bind; if parsing fails or keys are missing, the view
        // keeps the text it already had.
        msgBodyText.setVisibility(View.VISIBLE);
        try {
            // Reading and decoding the payload happen inside the try; an empty payload makes
            // JSONObject construction throw JSONException, which is caught below.
            V2TIMCustomElem customElem = msg.getTimMessage().getCustomElem();
            String dataElem = new String(customElem.getData());
            JSONObject jObject  = new JSONObject(dataElem);
            if (jObject.has("data")) {
                  JSONObject  data = jObject.getJSONObject("data");
                if (data.has("content")) {
                    String content = data.getString("content");
                    msgBodyText.setText(content);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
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
