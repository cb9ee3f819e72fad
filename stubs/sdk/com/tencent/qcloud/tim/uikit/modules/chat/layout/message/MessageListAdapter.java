/* Stand-in for TUIKit's MessageListAdapter (the customised TUIKit module is not published): the chat list's adapter.
 * Position 0 is an empty header (so a message's adapter position is its index + 1); messages follow oldest first.
 * Each message is bound through a holder chosen by its content: text -> MessageTextHolder; custom JSON by its "type":
 * 1006 order / 1008 refund -> MessageCustomOrderHolder, 1007 goods -> MessageCustomGoodHolder, 1001 greeting with
 * questions -> MessageCustomHelloHolder, 1002 auto reply -> MessageAutoReplyHolder, 1003 service offline ->
 * MessageServiceOfflineHolder, 1004 service transfer -> MessageServiceTransfer; anything else -> MessageUnknownHolder. */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageAutoReplyHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomGoodHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHelloHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomOrderHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageServiceOfflineHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageServiceTransfer;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTextHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageUnknownHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** "type" values of the custom message JSON. */
    public static final int CUSTOM_HELLO = 1001;
    public static final int CUSTOM_AUTO_REPLY = 1002;
    public static final int CUSTOM_SERVICE_OFFLINE = 1003;
    public static final int CUSTOM_SERVICE_TRANSFER = 1004;
    public static final int CUSTOM_ORDER = 1006;
    public static final int CUSTOM_GOOD = 1007;
    public static final int CUSTOM_REFUND = 1008;

    private static final int VIEW_HEADER = -1;
    private static final int VIEW_UNKNOWN = 0;
    private static final int VIEW_TEXT = 1;

    private final List<MessageInfo> data = new ArrayList<>();
    private MessageLayout messageLayout;

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    void setMessageLayout(MessageLayout messageLayout) {
        this.messageLayout = messageLayout;
    }

    /** The message at an adapter position, or null for the header and out-of-range positions. */
    public MessageInfo getItem(int position) {
        int index = position - 1;
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    public void setData(List<MessageInfo> messages) {
        data.clear();
        data.addAll(messages);
        notifyDataSetChanged();
    }

    /** Puts older messages (oldest first) above the ones shown. */
    public void addOlder(List<MessageInfo> messages) {
        List<MessageInfo> fresh = new ArrayList<>();
        for (MessageInfo m : messages) {
            if (indexOf(m) < 0) {
                fresh.add(m);
            }
        }
        data.addAll(0, fresh);
        notifyItemRangeInserted(1, fresh.size());
    }

    /** Appends a message unless a message with the same id is already shown. Returns whether it was added. */
    public boolean addMessage(MessageInfo message) {
        if (message == null || indexOf(message) >= 0) {
            return false;
        }
        data.add(message);
        notifyItemInserted(data.size());
        return true;
    }

    public void removeMessage(MessageInfo message) {
        int index = data.indexOf(message);
        if (index < 0) {
            index = indexOf(message);
        }
        if (index >= 0) {
            data.remove(index);
            notifyItemRemoved(index + 1);
        }
    }

    private int indexOf(MessageInfo message) {
        String id = message.getId();
        for (int i = 0; i < data.size(); i++) {
            MessageInfo m = data.get(i);
            if (m == message || m.getTimMessage() == message.getTimMessage() || (id != null && id.equals(m.getId()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        MessageInfo info = getItem(position);
        if (info == null) {
            return VIEW_HEADER;
        }
        V2TIMMessage msg = info.getTimMessage();
        // Only text and the listed custom JSON types get their own holder here, so image, sound,
        // video, file and other elements fall through to the unknown holder, while TUIKit's
        // adapter has holders for those kinds.
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            return VIEW_TEXT;
        }
        V2TIMCustomElem custom = msg.getCustomElem();
        if (custom == null) {
            return VIEW_UNKNOWN;
        }
        int type = customType(custom);
        switch (type) {
            case CUSTOM_HELLO:
            case CUSTOM_AUTO_REPLY:
            case CUSTOM_SERVICE_OFFLINE:
            case CUSTOM_SERVICE_TRANSFER:
            case CUSTOM_ORDER:
            case CUSTOM_GOOD:
                return type;
            case CUSTOM_REFUND:
                return CUSTOM_ORDER;
            default:
                return VIEW_UNKNOWN;
        }
    }

    private static int customType(V2TIMCustomElem custom) {
        try {
            JSONObject json = new JSONObject(new String(custom.getData(), StandardCharsets.UTF_8));
            return json.optInt("type", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            View header = new View(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        View item = MessageContentHolder.createItemView(parent);
        MessageContentHolder holder;
        switch (viewType) {
            case VIEW_TEXT:
                holder = new MessageTextHolder(item);
                break;
            case CUSTOM_HELLO:
                holder = new MessageCustomHelloHolder(item);
                break;
            case CUSTOM_AUTO_REPLY:
                holder = new MessageAutoReplyHolder(item);
                break;
            case CUSTOM_SERVICE_OFFLINE:
                holder = new MessageServiceOfflineHolder(item);
                break;
            case CUSTOM_SERVICE_TRANSFER:
                holder = new MessageServiceTransfer(item);
                break;
            case CUSTOM_ORDER:
                holder = new MessageCustomOrderHolder(item);
                break;
            case CUSTOM_GOOD:
                holder = new MessageCustomGoodHolder(item);
                break;
            default:
                holder = new MessageUnknownHolder(item);
                break;
        }
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageInfo info = getItem(position);
        if (info != null && holder instanceof MessageContentHolder) {
            ((MessageContentHolder) holder).layoutViews(info, position);
        }
    }
}
