/*
 * Renders a product-card custom message and sends a tap on it to the shared chat event callback.
 * layoutVariableViews parses the JSON payload, fills in the title, price, cover image and caption,
 * and stores the product id for the click listener. layoutViews saves the message and position so
 * that addMessageContentView can re-run the base layout with them while it swaps in an external
 * view.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Typeface;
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

public class MessageCustomGoodHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private QMUIRadiusImageView mGoodIcon;
    private AppCompatTextView mGoodName, mGoodPrice,title1;
    /**
     * Product id from the latest parsed payload; the click listener reads it at tap time, not at
     * bind time.
     */
    private int goodId;
    /**
     * mPosition and mMessageInfo are set by layoutViews and replayed by addMessageContentView;
     * mMessageInfo is null until layoutViews has run.
     */
    private int mPosition;
    private MessageInfo mMessageInfo;

    public MessageCustomGoodHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        V2TIMCustomElem customElem = msg.getTimMessage().getCustomElem();
        String dataElem = new String(customElem.getData());
        // An empty payload returns before any view, caption or click listener is touched.
        if (dataElem.isEmpty()) {
            return;
        }
        try {
            JSONObject jObject  = new JSONObject(dataElem);
            if (jObject.has("data")) {
                JSONObject data = jObject.getJSONObject("data");

                if (data.has("title")) {
                    String goodTitle = data.getString("title");
                    mGoodName.setText(goodTitle);
                }

                if (data.has("priceLowest")) {
                    Typeface mAcme = Typeface.createFromAsset(rootView.getContext().getApplicationContext().getAssets(), "fonts/manrope-semibold-7.otf");
                    mGoodPrice.setTypeface(mAcme);
                    int priceLowest = data.getInt("priceLowest");
                    // priceLowest is in hundredths: 1999 becomes 19.99 and shows as ¥19.99, with
                    // the default locale choosing the decimal separator.
                    mGoodPrice.setText(String.format(Locale.getDefault(), "¥%.2f", priceLowest/100f));
                }

                if (data.has("coverImg")) {
                    String coverImg = data.getString("coverImg");
                    // coverImg is a path appended to a fixed image host; the placeholder drawable
                    // shows while the image loads and when loading fails.
                    Glide.with(rootView).load("https://img.cdn.example/" + coverImg)
                            .placeholder(R.drawable.default_placeholder)
                            .error(R.drawable.default_placeholder)
                            .into(mGoodIcon);
                }

                if (data.has("goodsId")) {
                    goodId = data.getInt("goodsId");
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The caption depends only on whether the current user sent the message, not on the
        // payload.
        if (msg.isSelf()) {
            title1.setText("我想咨询以下商品");
        }else{
            title1.setText("您可以看看以下商品哦");
        }

        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws NullPointerException if no chat event callback is
                // registered when the card is tapped.
                Objects.requireNonNull(ChatEventManager.INSTANCE.getChatEventCallback()).checkGoodDetail(goodId);
            }
        });
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        mMessageInfo = msg;
        mPosition = position;
        super.layoutViews(msg, position);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_custom_good;
    }

    @Override
    public void initVariableViews() {
        mGoodIcon = rootView.findViewById(R.id.mGoodIcon);
        mGoodName = rootView.findViewById(R.id.mGoodName);
        mGoodPrice = rootView.findViewById(R.id.mGoodPrice);
        title1 = rootView.findViewById(R.id.title1);
    }

    private void hideAll() {
        // Casts rootView to RelativeLayout, so a root of any other type fails here with
        // ClassCastException.
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            View child = ((RelativeLayout) rootView).getChildAt(i);
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessageItemView(View view) {
        hideAll();
        // Removing first lets the same view be passed again, because addView throws
        // IllegalStateException for a view that still has a parent.
        if (view != null) {
            ((RelativeLayout) rootView).removeView(view);
            ((RelativeLayout) rootView).addView(view);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // Replays the base layout with the values saved by layoutViews, so layoutViews must
        // already have run.
        super.layoutViews(mMessageInfo, mPosition);

        if (view != null) {

            // Hides the frame's existing content so that only the supplied view is visible after
            // it is added.
            for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
                View child = msgContentFrame.getChildAt(i);
                child.setVisibility(View.GONE);
            }

            msgContentFrame.removeView(view);
            msgContentFrame.addView(view);
        }
    }
}
