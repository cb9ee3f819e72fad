/* Stand-in for TUIKit's MessageContentHolder (the customised TUIKit module is not published): base of the chat list's
 * item holders. The item view is a RelativeLayout (see createItemView) that this class fills in code with a time line,
 * the two avatars, a sender name and msgContentFrame; the subclass's getVariableLayout() is inflated into
 * msgContentFrame and initVariableViews() is called, both from the constructor. layoutViews() lays out the common parts
 * for the message (own messages on the right) and then calls layoutVariableViews(). */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    /** Seconds between two messages after which the time line is shown again. */
    private static final long TIME_GAP = 5 * 60;

    protected View rootView;
    protected FrameLayout msgContentFrame;
    protected TextView chatTimeText;
    protected TextView usernameText;
    protected ImageView leftUserIcon;
    protected ImageView rightUserIcon;
    private MessageListAdapter adapter;

    public MessageContentHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        buildFrame((RelativeLayout) itemView);
        int layout = getVariableLayout();
        if (layout != 0) {
            LayoutInflater.from(itemView.getContext()).inflate(layout, msgContentFrame, true);
        }
        initVariableViews();
    }

    /** The empty item view a holder expects. */
    public static RelativeLayout createItemView(ViewGroup parent) {
        RelativeLayout item = new RelativeLayout(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    public void setAdapter(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    /** position is the adapter position. */
    public void layoutViews(final MessageInfo msg, final int position) {
        MessageInfo previous = adapter != null ? adapter.getItem(position - 1) : null;
        if (previous == null || msg.getMsgTime() - previous.getMsgTime() >= TIME_GAP) {
            chatTimeText.setVisibility(View.VISIBLE);
            chatTimeText.setText(DateTimeUtil.getTimeFormatText(String.valueOf(msg.getMsgTime())));
        } else {
            chatTimeText.setVisibility(View.GONE);
        }

        // This stub never shows sending progress, a send-failure mark or read state, while
        // TUIKit's holder shows these beside own messages.
        boolean self = msg.isSelf();
        leftUserIcon.setVisibility(self ? View.INVISIBLE : View.VISIBLE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.INVISIBLE);
        if (!self && msg.isGroup()) {
            String name = msg.getTimMessage().getNickName();
            usernameText.setText(name != null ? name : msg.getFromUser());
            usernameText.setVisibility(View.VISIBLE);
        } else {
            usernameText.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgContentFrame.getLayoutParams();
        lp.removeRule(RelativeLayout.LEFT_OF);
        lp.removeRule(RelativeLayout.RIGHT_OF);
        lp.addRule(self ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, self ? rightUserIcon.getId() : leftUserIcon.getId());
        msgContentFrame.setLayoutParams(lp);
        msgContentFrame.setBackground(bubble(self));

        final MessageLayout messageLayout = adapter != null ? adapter.getMessageLayout() : null;
        msgContentFrame.setOnLongClickListener(v -> {
            MessageLayout.OnItemClickListener listener = messageLayout != null ? messageLayout.getOnItemClickListener() : null;
            if (listener == null) {
                return false;
            }
            listener.onMessageLongClick(v, currentPosition(position), msg);
            return true;
        });
        View.OnClickListener iconClick = v -> {
            MessageLayout.OnItemClickListener listener = messageLayout != null ? messageLayout.getOnItemClickListener() : null;
            if (listener != null) {
                listener.onUserIconClick(v, currentPosition(position), msg);
            }
        };
        leftUserIcon.setOnClickListener(iconClick);
        rightUserIcon.setOnClickListener(iconClick);

        layoutVariableViews(msg, position);
    }

    private int currentPosition(int bound) {
        int now = getBindingAdapterPosition();
        return now != RecyclerView.NO_POSITION ? now : bound;
    }

    private void buildFrame(RelativeLayout item) {
        Context context = item.getContext();
        int pad = dp(context, 10);
        item.setPadding(pad, dp(context, 6), pad, dp(context, 6));

        chatTimeText = new TextView(context);
        chatTimeText.setId(View.generateViewId());
        chatTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        chatTimeText.setTextColor(Color.GRAY);
        chatTimeText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams timeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeLp.bottomMargin = dp(context, 6);
        item.addView(chatTimeText, timeLp);

        int iconSize = dp(context, 40);
        leftUserIcon = avatar(context);
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        leftLp.addRule(RelativeLayout.BELOW, chatTimeText.getId());
        leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        item.addView(leftUserIcon, leftLp);

        rightUserIcon = avatar(context);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        rightLp.addRule(RelativeLayout.BELOW, chatTimeText.getId());
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        item.addView(rightUserIcon, rightLp);

        usernameText = new TextView(context);
        usernameText.setId(View.generateViewId());
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        usernameText.setTextColor(Color.GRAY);
        usernameText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLp.addRule(RelativeLayout.BELOW, chatTimeText.getId());
        nameLp.addRule(RelativeLayout.RIGHT_OF, leftUserIcon.getId());
        nameLp.leftMargin = dp(context, 8);
        item.addView(usernameText, nameLp);

        msgContentFrame = new FrameLayout(context);
        msgContentFrame.setId(View.generateViewId());
        RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLp.addRule(RelativeLayout.BELOW, usernameText.getId());
        frameLp.addRule(RelativeLayout.RIGHT_OF, leftUserIcon.getId());
        frameLp.leftMargin = dp(context, 8);
        frameLp.rightMargin = dp(context, 8);
        item.addView(msgContentFrame, frameLp);
        int inner = dp(context, 8);
        msgContentFrame.setPadding(inner, inner, inner, inner);
    }

    private static ImageView avatar(Context context) {
        ImageView icon = new ImageView(context);
        icon.setId(View.generateViewId());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every avatar here is this one fixed drawable, while TUIKit loads the sender's face image
        // from its URL when one is set.
        icon.setImageResource(R.drawable.touxiang);
        return icon;
    }

    private static GradientDrawable bubble(boolean self) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(self ? Color.parseColor("#FFD6F5E3") : Color.WHITE);
        drawable.setCornerRadius(12f);
        return drawable;
    }

    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
