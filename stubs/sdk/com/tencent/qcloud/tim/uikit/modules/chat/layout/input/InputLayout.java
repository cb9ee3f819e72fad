/* Stand-in for TUIKit's InputLayout (the customised TUIKit module is not published): the chat input, built in code: a
 * "+" button, a text field and a send button; "+" opens a panel whose actions ask the app's chat callback to pick an
 * order or a product to send. In a group chat, typing "@" asks for the member picker. */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.lib.callback.ChatEventCallback;
import com.android.common.lib.callback.ChatEventManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

/**
 * This stub's input only sends plain text typed into the field, while TUIKit's InputLayout also
 * has voice and emoji input and sends pictures, photos, videos and files from its more panel.
 */
public class InputLayout extends LinearLayout {

    public interface onStartActivityListener {
        boolean handleStartGroupLiveActivity();

        void onStartGroupMemberSelectActivity();
    }

    /** Told the height of the "more" panel when it opens, and 0 when it closes. */
    public interface OnMoreLayoutShowCallback {
        void onMoreLayoutShow(int height);
    }

    /** Receives the messages the user sends from this input. */
    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    private final EditText inputText;
    private final Button sendButton;
    private final TextView moreButton;
    private final LinearLayout morePanel;
    private onStartActivityListener startActivityListener;
    private OnMoreLayoutShowCallback moreLayoutShowCallback;
    private MessageHandler messageHandler;
    private ChatInfo chatInfo;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#FFF6F6F6"));
        int pad = dp(8);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreButton = new TextView(context);
        moreButton.setText("+");
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setOnClickListener(v -> toggleMorePanel());
        row.addView(moreButton, new LayoutParams(dp(36), dp(36)));

        inputText = new EditText(context);
        inputText.setHint("请输入消息");
        inputText.setMaxLines(4);
        inputText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showMorePanel(false);
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && chatInfo != null
                        && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP && startActivityListener != null) {
                    startActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        LayoutParams inputLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        inputLp.leftMargin = pad;
        inputLp.rightMargin = pad;
        row.addView(inputText, inputLp);

        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> send());
        row.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        morePanel = new LinearLayout(context);
        morePanel.setOrientation(HORIZONTAL);
        morePanel.setPadding(pad, pad, pad, pad * 2);
        morePanel.setVisibility(GONE);
        morePanel.addView(moreAction(context, "订单", () -> {
            ChatEventCallback callback = ChatEventManager.INSTANCE.getChatEventCallback();
            if (callback != null) {
                callback.checkOrder();
            }
        }));
        morePanel.addView(moreAction(context, "商品", () -> {
            ChatEventCallback callback = ChatEventManager.INSTANCE.getChatEventCallback();
            if (callback != null) {
                callback.checkGoods();
            }
        }));
        addView(morePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView moreAction(Context context, String label, final Runnable action) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(v -> {
            showMorePanel(false);
            action.run();
        });
        LayoutParams lp = new LayoutParams(dp(64), dp(64));
        lp.rightMargin = dp(12);
        view.setLayoutParams(lp);
        return view;
    }

    private void send() {
        String text = inputText.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        if (messageHandler != null) {
            messageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
        }
        inputText.setText("");
    }

    private void toggleMorePanel() {
        showMorePanel(morePanel.getVisibility() != VISIBLE);
    }

    private void showMorePanel(boolean show) {
        boolean shown = morePanel.getVisibility() == VISIBLE;
        if (show == shown) {
            return;
        }
        int height = 0;
        if (show) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            }
            inputText.clearFocus();
            morePanel.setVisibility(VISIBLE);
            int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            morePanel.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = morePanel.getMeasuredHeight();
        } else {
            morePanel.setVisibility(GONE);
        }
        if (moreLayoutShowCallback != null) {
            moreLayoutShowCallback.onMoreLayoutShow(height);
        }
    }

    public void setStartActivityListener(onStartActivityListener listener) {
        this.startActivityListener = listener;
    }

    public void setOnMoreLayoutShowCallback(OnMoreLayoutShowCallback callback) {
        this.moreLayoutShowCallback = callback;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
