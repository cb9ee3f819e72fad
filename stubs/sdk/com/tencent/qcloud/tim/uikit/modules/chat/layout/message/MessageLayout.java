/* Stand-in for TUIKit's MessageLayout (the customised TUIKit module is not published): the chat's message list, a
 * RecyclerView showing the conversation's messages with the newest at the bottom, with a long-press menu. */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLayout extends RecyclerView {
    private static final int MENU_COPY = 1;
    private static final int MENU_DELETE = 2;

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    /** Asked for older messages when the list is scrolled to its top. */
    public interface OnLoadMoreHandler {
        void loadMore();
    }

    private OnItemClickListener onItemClickListener;
    private OnLoadMoreHandler loadMoreHandler;

    public MessageLayout(@NonNull Context context) {
        this(context, null);
    }

    public MessageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && loadMoreHandler != null && !canScrollVertically(-1)) {
                    loadMoreHandler.loadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter instanceof MessageListAdapter) {
            ((MessageListAdapter) adapter).setMessageLayout(this);
        }
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setLoadMoreHandler(OnLoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    public void scrollToEnd() {
        Adapter<?> adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** A menu for the message at index (0 = oldest shown): copy (text messages) and delete (from this list). */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        if (messageInfo == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), view != null ? view : this);
        final V2TIMTextElem text = messageInfo.getTimMessage().getTextElem();
        if (text != null) {
            menu.getMenu().add(Menu.NONE, MENU_COPY, Menu.NONE, "复制");
        }
        // The menu here offers only copy and delete, while TUIKit's menu also offers revoke for
        // the user's own messages.
        menu.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == MENU_COPY && text != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", text.getText()));
                }
                return true;
            }
            if (item.getItemId() == MENU_DELETE) {
                Adapter<?> adapter = getAdapter();
                if (adapter instanceof MessageListAdapter) {
                    MessageListAdapter list = (MessageListAdapter) adapter;
                    MessageInfo atIndex = list.getItem(index + 1);
                    // Delete here only drops the message from this list's adapter, while TUIKit's
                    // delete also removes the message through the IM SDK.
                    list.removeMessage(atIndex == messageInfo ? atIndex : messageInfo);
                }
                return true;
            }
            return false;
        });
        menu.show();
    }
}
