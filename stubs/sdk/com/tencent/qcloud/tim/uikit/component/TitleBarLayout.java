/* Stand-in for TUIKit's TitleBarLayout (the customised TUIKit module is not published): a title bar built in code with
 * a back button, a middle title and a right icon. */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

public class TitleBarLayout extends LinearLayout {
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(48));

        leftTitle = new TextView(context);
        leftTitle.setText("\u2039");
        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        leftTitle.setTextColor(Color.BLACK);
        leftTitle.setGravity(Gravity.CENTER);
        leftTitle.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        });
        addView(leftTitle, new LayoutParams(dp(40), dp(48)));

        middleTitle = new TextView(context);
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        middleTitle.setTextColor(Color.BLACK);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setSingleLine(true);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightIcon = new ImageView(context);
        rightIcon.setImageResource(R.drawable.store);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(rightIcon, new LayoutParams(dp(40), dp(40)));
    }

    public TextView getMiddleTitle() {
        return middleTitle;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
