/*
 * Shows a greeting custom message with a list of tappable suggested questions. initVariableViews
 * builds one BaseQuickAdapter and attaches it to the holder's RecyclerView. Each bind parses the
 * JSON payload, sets the greeting text and replaces the adapter's list with problems decoded by
 * Gson. Tapping a row passes that problem's id and title to the chat event callback. layoutViews
 * saves the message and position that addMessageContentView replays.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.lib.callback.ChatEventManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.HelloProblem;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCustomHelloHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private TextView tvHelloContent;
    private int mPosition;
    private MessageInfo mMessageInfo;
    private RecyclerView mProblemListView;
    /**
     * Created once per holder and reused across binds; setList replaces its data rather than
     * appending to it.
     */
    private BaseQuickAdapter<HelloProblem, BaseViewHolder> mProblemAdapter;

    public MessageCustomHelloHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void layoutVariableViews( MessageInfo msg,  int position) {
        V2TIMCustomElem customElem = msg.getTimMessage().getCustomElem();
        String dataElem = new String(customElem.getData());
        // An empty payload returns early, so the greeting text and list from the previous bind
        // stay on screen.
        if (dataElem.isEmpty()) {
            return;
        }
        try {
            JSONObject jObject  = new JSONObject(dataElem);
            if (jObject.has("data")) {
                  JSONObject data = jObject.getJSONObject("data");

                if (data.has("content")) {
                    String content = data.getString("content");
                    tvHelloContent.setText(content);
                }

                // Without a "problemList" key, the adapter keeps the list from the previous bind.
                if (data.has("problemList")) {
                    JSONArray problemList = data.getJSONArray("problemList");

                    Gson gson = new Gson();
                    // The JSONArray is serialized back to a string so that Gson can map each
                    // element onto HelloProblem, using the generic list type captured by the
                    // anonymous TypeToken subclass.
                    List<HelloProblem> problems = gson.fromJson(problemList.toString(), new TypeToken<List<HelloProblem>>() {
                    }.getType());

                    mProblemAdapter.setList(problems);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_custom_hello;
    }

    @Override
    public void initVariableViews() {
        tvHelloContent = rootView.findViewById(R.id.tvHelloContent);
        mProblemListView = rootView.findViewById(R.id.mProblemListView);

        mProblemAdapter = new BaseQuickAdapter<HelloProblem, BaseViewHolder>(R.layout.adapter_hello_problem){
            @Override
            public void convert(BaseViewHolder helper, HelloProblem item) {
               TextView tvContent = helper.getView(R.id.mHelloProblemContent);
               tvContent.setText(item.getProblemTitle());
               // Color and size are set in code each time a row is bound; setTextSize with a
               // single argument uses scaled pixels, so 13 means 13sp.
               tvContent.setTextColor(Color.parseColor("#FF1CAEA0"));
               tvContent.setTextSize(13);
            }
        };

        mProblemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes the adapter's current data, so the tapped row maps to the
                // HelloProblem most recently supplied by setList.
                HelloProblem problem = mProblemAdapter.getData().get(position);
                // Throws NullPointerException if no chat event callback is registered at tap time.
                Objects.requireNonNull(ChatEventManager.INSTANCE.getChatEventCallback()).sendProblem(problem.getProblemId(), problem.getProblemTitle());
            }
        });

        mProblemListView.setAdapter(mProblemAdapter);

    }
    private void hideAll() {
        // Casts rootView to RelativeLayout; any other root type fails with ClassCastException.
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            View child = ((RelativeLayout) rootView).getChildAt(i);
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessageItemView(View view) {
        hideAll();
        // Removing before adding avoids IllegalStateException when the view passed in is already a
        // child.
        if (view != null) {
            ((RelativeLayout) rootView).removeView(view);
            ((RelativeLayout) rootView).addView(view);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // Uses the message and position saved by layoutViews, which must run first.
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
    public void layoutViews( MessageInfo msg,  int position) {
        mMessageInfo = msg;
        mPosition = position;
        super.layoutViews(msg, position);
    }
}
