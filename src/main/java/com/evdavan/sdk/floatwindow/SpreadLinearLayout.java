/*
 * Builds the expanded menu row from XML. It reads the integer "flag" attribute from the app
 * namespace and adds the account, community and message buttons in one of two mirrored orders. The
 * community button is wrapped with a leading divider and tagged so it can be found later. The
 * padding setters change one side and keep the other three.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.floatwindow.button.AccountButton;
import com.evdavan.sdk.floatwindow.button.CommunityButton;
import com.evdavan.sdk.floatwindow.button.DividerItem;
import com.evdavan.sdk.floatwindow.button.MessageButtonLayout;
import com.evdavan.sdk.util.DensityUtil;

public class SpreadLinearLayout extends LinearLayout implements Proguard{
    private MessageButtonLayout mFloatViewMessageItem;

    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Each button is 50 dp plus 1 px wide and full height. This same params object is reused
        // for several children.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(DensityUtil.dpToPx(context, 50) + 1, ViewGroup.LayoutParams.MATCH_PARENT);
        mFloatViewMessageItem = new MessageButtonLayout(context);
        // Integer.parseInt throws if the attribute is missing or not an integer. Values other than
        // 0 and 1 add no children.
        int direction = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "flag"));
        switch (direction) {
            case 0:
                // Order for 0: account, community, divider, message.
                addView(new AccountButton(context), layoutParams);

                LinearLayout communityLayout = new LinearLayout(getContext());
                communityLayout.setOrientation(LinearLayout.HORIZONTAL);
                communityLayout.addView(new DividerItem(context));
                communityLayout.addView(new CommunityButton(context), layoutParams);
                // The tag lets the community wrapper be looked up later with findViewWithTag.
                communityLayout.setTag("community_item_tag");

                addView(communityLayout, layoutParams);
                addView(new DividerItem(context));
                addView(mFloatViewMessageItem, layoutParams);
                break;
            case 1:
                // Order for 1 is the mirror of 0. Here the community wrapper is added without the
                // shared params.
                addView(mFloatViewMessageItem, layoutParams);
                addView(new DividerItem(context));

                LinearLayout communityLayout1 = new LinearLayout(getContext());
                communityLayout1.setOrientation(LinearLayout.HORIZONTAL);
                communityLayout1.addView(new DividerItem(context));
                communityLayout1.addView(new CommunityButton(context), layoutParams);
                communityLayout1.setTag("community_item_tag");

                addView(communityLayout1);
                addView(new AccountButton(context), layoutParams);
                break;
        }
    }

    public void setPaddingRight(int right) {
    // Replaces only the right padding and keeps the other three sides.
    setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
  }

    public void setPaddingLeft(int left) {
        setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

}
