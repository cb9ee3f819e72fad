/*
 * Renders an order or refund card from a custom message and opens the matching detail through the
 * chat event callback when tapped. The payload's top-level "type" selects the case: 1006 shows
 * "orderNo" and a tap opens the order by orderId, while 1008 shows "refundNo" and a tap opens the
 * refund by refundId. The product name, count and image are filled in for either case. Parsed
 * values are kept in fields that the click listener reads later, and layoutViews saves the message
 * and position that addMessageContentView replays.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.common.lib.callback.ChatEventManager;
import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCustomOrderHolder extends MessageContentHolder implements ICustomMessageViewGroup{
    private AppCompatTextView mOrderNO, mGoodName, mGoodCount;
    private QMUIRadiusImageView mGoodIcon;
    private MessageInfo mMessageInfo;
    private int mPosition;

    /**
     * Set while parsing and read by the click listener; each field keeps its last value when a
     * payload omits its key.
     */
    private long orderId=0;
    private int type = 0;
    private int refundId = 0;

    public MessageCustomOrderHolder(View itemView) {
        super(itemView);
    }

    private void hideAll() {
        // Casts rootView to RelativeLayout; a root of any other type fails with
        // ClassCastException.
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            View child = ((RelativeLayout) rootView).getChildAt(i);
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessageItemView(View view) {
        hideAll();
        // Removing first keeps addView from throwing IllegalStateException when the same view is
        // passed again.
        if (view != null) {
            ((RelativeLayout) rootView).removeView(view);
            ((RelativeLayout) rootView).addView(view);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // Replays the base layout with values saved by layoutViews, so that method must have run
        // before this one.
        super.layoutViews(mMessageInfo, mPosition);

        if (view != null) {

            for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
                View child = msgContentFrame.getChildAt(i);
                child.setVisibility(View.GONE);
            }

            msgContentFrame.removeView(view);
            msgContentFrame.addView(view);
        }
    }

    @Override
    public void layoutVariableViews( MessageInfo msg,  int position) {
        V2TIMCustomElem customElem = msg.getTimMessage().getCustomElem();
        String dataElem = new String(customElem.getData());
        if (dataElem.isEmpty()) {
            return;
        }

        try {
            JSONObject jObject  = new JSONObject(dataElem);

            // Read from the top level rather than from "data", and before the data block, because
            // both number-label checks below depend on it.
            if (jObject.has("type")) {
                type = jObject.getInt("type");
            }

            if (jObject.has("data")) {
                JSONObject data = jObject.getJSONObject("data");
                // Example: {"type":1006,"data":{"orderNo":"A1"}} puts A1 into the order-number
                // label; the same data under type 1008 sets nothing here.
                if (type == 1006 && data.has("orderNo")) {
                    String orderNo = data.getString("orderNo");
                    mOrderNO.setText("订单编号：" + orderNo);
                }

                // Both branches write mOrderNO; for any other type, the label keeps its previous
                // text.
                if (type == 1008 && data.has("refundNo")) {
                    String orderNo = data.getString("refundNo");
                    mOrderNO.setText("退款编号：" + orderNo);
                }

                if (data.has("goodsTitle")) {
                    String goodTitle = data.getString("goodsTitle");
                    mGoodName.setText(goodTitle);
                }

                if (data.has("goodsCount")) {
                    int goodCount = data.getInt("goodsCount");
                    // goodsCount 3 is formatted into the count label as 共3件.
                    mGoodCount.setText(String.format(Locale.getDefault(), "共%d件", goodCount));
                }

                if (data.has("skuImg")) {
                    String skuImg = data.getString("skuImg");

                    Glide.with(rootView).load("https://img.cdn.example/" + skuImg)
                            .placeholder(R.drawable.default_placeholder)
                            .error(R.drawable.default_placeholder)
                            .into(mGoodIcon);
                }

                if (data.has("orderId")) {
                    orderId = data.getLong("orderId");
                }
                if (data.has("refundId")) {
                    refundId = data.getInt("refundId");
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chooses the callback using the type captured at parse time; for a type other
                // than 1006 or 1008, a tap does nothing. A missing callback throws
                // NullPointerException.
                if (type == 1006) {
                    Objects.requireNonNull(ChatEventManager.INSTANCE.getChatEventCallback()).checkOrderDetail(orderId);
                }

                if (type == 1008) {
                    Objects.requireNonNull(ChatEventManager.INSTANCE.getChatEventCallback()).checkRefundOrderDetail(refundId);
                }

            }
        });
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_custom_order;
    }

    @Override
    public void initVariableViews() {
        mGoodIcon = rootView.findViewById(R.id.mGoodIcon);
        mGoodName = rootView.findViewById(R.id.mGoodName);
        mGoodCount = rootView.findViewById(R.id.mGoodCount);
        mOrderNO = rootView.findViewById(R.id.mOrderNO);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        mMessageInfo = msg;
        mPosition = position;
        super.layoutViews(msg, position);
    }
}
