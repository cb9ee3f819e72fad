/*
 * Shows a customer-service transfer notice: from the JSON payload's "data" object, it fills one
 * label with the customerServiceName value and another with the content value, each after a fixed
 * prefix.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceTransfer extends MessageContentHolder {
    private AppCompatTextView tvTransferReason, tvTransferService;

    public MessageServiceTransfer(View itemView) {
        super(itemView);
    }

    @Override
    public void layoutVariableViews( MessageInfo msg,  int position) {
        try {
            V2TIMCustomElem customElem = msg.getTimMessage().getCustomElem();
            String dataElem = new String(customElem.getData());
            // An empty or malformed payload throws JSONException here, and both labels then keep
            // their previous text.
            JSONObject jObject  = new JSONObject(dataElem);
            if (jObject.has("data")) {
                JSONObject data = jObject.getJSONObject("data");
                // Each key is optional and handled on its own: a payload with only "content" sets
                // the reason label and leaves the service label unchanged.
                if (data.has("customerServiceName")) {
                    String content = data.getString("customerServiceName");
                    tvTransferService.setText("转接客服：" + content);
                }

                if (data.has("content")) {
                    String content = data.getString("content");
                    tvTransferReason.setText("转接理由：" + content);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_service_transfer;
    }

    @Override
    public void initVariableViews() {
        tvTransferReason = rootView.findViewById(R.id.tvTransferReason);
        tvTransferService = rootView.findViewById(R.id.tvTransferService);
    }
}
