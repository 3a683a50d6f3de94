package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.floatwindow.button.AccountWideButton;
import com.evdavan.sdk.floatwindow.button.CommunityWideButton;
import com.evdavan.sdk.floatwindow.button.DividerView;
import com.evdavan.sdk.floatwindow.button.MessageWideButtonLayout;
import com.evdavan.sdk.util.DensityUtil;

/**
 * Column of float menu buttons (the vertical menu's spread_content): account, community and
 * message, with dividers. The community button and its divider are tagged "community_item_tag"
 * so the menu can hide them.
 */
public class SpreadVerticalLayout extends LinearLayout implements Proguard {

    public SpreadVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Each button is 36 dp high, as the menu window's height counts them.
        LayoutParams item = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 36));
        addView(new AccountWideButton(context), item);
        LinearLayout community = new LinearLayout(context);
        community.setOrientation(VERTICAL);
        community.addView(new DividerView(context));
        community.addView(new CommunityWideButton(context), item);
        community.setTag("community_item_tag");
        addView(community);
        addView(new DividerView(context));
        addView(new MessageWideButtonLayout(context), item);
    }
}
