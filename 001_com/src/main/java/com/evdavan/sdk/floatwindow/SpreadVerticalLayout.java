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
        addView(new AccountWideButton(context));
        LinearLayout community = new LinearLayout(context);
        community.setOrientation(VERTICAL);
        community.addView(new DividerView(context));
        community.addView(new CommunityWideButton(context));
        community.setTag("community_item_tag");
        addView(community);
        addView(new DividerView(context));
        addView(new MessageWideButtonLayout(context));
    }
}
