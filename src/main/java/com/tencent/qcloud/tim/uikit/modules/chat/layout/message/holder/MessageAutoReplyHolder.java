/*
 * Shows an auto-reply custom message as plain text: the custom element's bytes are decoded with
 * the platform default charset, parsed as JSON, and the "content" string inside the "data" object
 * becomes the body of the shared text layout.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAutoReplyHolder extends MessageContentHolder {

    private TextView msgBodyText;

    public MessageAutoReplyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void layoutVariableViews( MessageInfo msg,  int position) {
        // Made visible on every bind, before parsing; if parsing fails, the view keeps whatever
        // text it already held.
        msgBodyText.setVisibility(View.VISIBLE);
        String dataElem  =  new String(msg.getTimMessage().getCustomElem().getData());
        try {
            JSONObject jObject  = new JSONObject(dataElem);
            if (jObject.has("data")) {
                  JSONObject data = jObject.getJSONObject("data");
                // getString throws JSONException when "data" has no "content" key, and the catch
                // below absorbs it.
                String itemContent = data.getString("content");
                msgBodyText.setText(itemContent);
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
