/* Stand-in for TUIKit's ConversationListLayout (the customised TUIKit module is not published): a RecyclerView listing
 * conversations (title, last message, time, unread count), rows built in code. */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ConversationListLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    private final ListAdapter adapter = new ListAdapter();
    private OnItemClickListener onItemClickListener;

    public ConversationListLayout(@NonNull Context context) {
        this(context, null);
    }

    public ConversationListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationListLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setData(List<ConversationInfo> conversations) {
        adapter.data.clear();
        adapter.data.addAll(conversations);
        adapter.notifyDataSetChanged();
    }

    /** A one-line summary of a message for the list. */
    static String summary(MessageInfo info) {
        if (info == null) {
            return "";
        }
        V2TIMMessage msg = info.getTimMessage();
        V2TIMTextElem text = msg.getTextElem();
        if (text != null) {
            return text.getText();
        }
        V2TIMCustomElem custom = msg.getCustomElem();
        if (custom == null) {
            return "[该版本不支持此消息]";
        }
        try {
            JSONObject json = new JSONObject(new String(custom.getData(), StandardCharsets.UTF_8));
            switch (json.optInt("type", -1)) {
                case 1006:
                    return "[订单]";
                case 1007:
                    return "[商品]";
                case 1008:
                    return "[退款]";
                default:
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.has("content")) {
                        return data.optString("content");
                    }
                    return "[自定义消息]";
            }
        } catch (Exception e) {
            return "[自定义消息]";
        }
    }

    private class ListAdapter extends Adapter<RowHolder> {
        final List<ConversationInfo> data = new ArrayList<>();

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            final ConversationInfo info = data.get(position);
            holder.title.setText(info.getTitle());
            holder.message.setText(summary(info.getLastMessage()));
            long time = info.getLastMessageTime();
            holder.time.setText(time > 0 ? DateTimeUtil.getTimeFormatText(String.valueOf(time)) : "");
            int unread = info.getUnRead();
            holder.unread.setVisibility(unread > 0 ? VISIBLE : GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.itemView.setOnClickListener(v -> {
                int now = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && now != NO_POSITION) {
                    onItemClickListener.onItemClick(v, now, data.get(now));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private static class RowHolder extends ViewHolder {
        final TextView title;
        final TextView message;
        final TextView time;
        final TextView unread;

        RowHolder(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(Color.WHITE);

            ImageView avatar = new ImageView(context);
            avatar.setImageResource(R.drawable.touxiang);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = (int) (44 * density);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textsLp.leftMargin = pad;
            row.addView(texts, textsLp);
            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.BLACK);
            title.setSingleLine(true);
            texts.addView(title);
            message = new TextView(context);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            message.setTextColor(Color.GRAY);
            message.setSingleLine(true);
            texts.addView(message);

            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            row.addView(side, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.GRAY);
            side.addView(time);
            unread = new TextView(context);
            unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            unread.setTextColor(Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            int badgePad = (int) (5 * density);
            unread.setPadding(badgePad, 0, badgePad, 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(9 * density);
            unread.setBackground(badge);
            unread.setVisibility(GONE);
            side.addView(unread);
        }
    }
}
